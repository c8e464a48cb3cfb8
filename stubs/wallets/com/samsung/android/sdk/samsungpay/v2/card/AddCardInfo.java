// Stand-in for the Samsung Pay SDK's AddCardInfo (no registry serves that SDK): a card to add.
package com.samsung.android.sdk.samsungpay.v2.card;

import android.os.Bundle;

public class AddCardInfo {
    final Bundle cardDetail;

    /**
     * Drops cardType and tokenizationProvider, which the Samsung Pay SDK keeps.
     */
    public AddCardInfo(String cardType, String tokenizationProvider, Bundle cardDetail) {
        this.cardDetail = cardDetail;
    }
}
