// Stand-in for the Samsung Pay SDK's Card (no registry serves that SDK): a card in the wallet.
package com.samsung.android.sdk.samsungpay.v2.card;

public class Card {
    private final String cardId;

    Card(String cardId) {
        this.cardId = cardId;
    }

    public String getCardId() {
        return cardId;
    }
}
