// Stand-in for the Samsung Pay SDK's SamsungPay (no registry serves that SDK), for a Samsung Pay app held in memory.
// status: 2 ready, 1 not ready (errorReason -356 set up needed, -357 update needed), 0 not supported.
// The update page and the activation screen are completed by the person at once: Samsung Pay is then ready.
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class SamsungPay {
    public static volatile int status = 2;
    public static volatile int errorReason;
    private static final String WALLET_ID = "samsung-wallet";

    public SamsungPay(Context context, PartnerInfo partnerInfo) {
    }

    public void getSamsungPayStatus(StatusListener listener) {
        Bundle extra = new Bundle();
        extra.putInt("errorReason", errorReason);
        listener.onSuccess(status, extra);
    }

    public void getWalletInfo(List<String> keys, StatusListener listener) {
        Bundle info = new Bundle();
        for (String key : keys) {
            info.putString(key, WALLET_ID);
        }
        listener.onSuccess(0, info);
    }

    public void goToUpdatePage() {
        status = 2;
        errorReason = 0;
    }

    public void activateSamsungPay() {
        status = 2;
        errorReason = 0;
    }
}
