// Stand-in for the Samsung Pay SDK's payment CardInfo (no registry serves that SDK): the card to pay with.
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.os.Bundle;

public class CardInfo {
    String cardId;
    Bundle cardMetaData;

    public static class Builder {
        private final CardInfo info = new CardInfo();

        public Builder setCardId(String cardId) {
            info.cardId = cardId;
            return this;
        }

        public Builder setCardMetaData(Bundle cardMetaData) {
            info.cardMetaData = cardMetaData;
            return this;
        }

        public CardInfo build() {
            return info;
        }
    }
}
