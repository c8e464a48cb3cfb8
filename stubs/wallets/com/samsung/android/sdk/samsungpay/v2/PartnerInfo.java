// Stand-in for the Samsung Pay SDK's PartnerInfo (no registry serves that SDK): the partner's service id and data.
package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

public class PartnerInfo {

    /**
     * Drops both arguments, unlike the Samsung Pay SDK, which keeps them.
     */
    public PartnerInfo(String serviceId, Bundle data) {
    }
}
