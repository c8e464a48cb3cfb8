// Stand-in for the Samsung Pay SDK's SpaySdk (no registry serves that SDK).
package com.samsung.android.sdk.samsungpay.v2;

public class SpaySdk {
    public enum ServiceType {
        APP2APP
    }
}
