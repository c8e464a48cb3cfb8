// Stand-in for the Samsung Pay SDK's PaymentManager (no registry serves that SDK): a payment with a card that
// the wallet holds succeeds; with any other card it fails.
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.card.CardManager;

public class PaymentManager {

    public PaymentManager(Context context, PartnerInfo partnerInfo) {
    }

    public void startSimplePay(CardInfo cardInfo, StatusListener listener) {
        Bundle extra = new Bundle();
        if (CardManager.hasCard(cardInfo.cardId)) {
            listener.onSuccess(0, extra);
        } else {
            extra.putInt("errorReason", -6);
            listener.onFail(-1, extra);
        }
    }
}
