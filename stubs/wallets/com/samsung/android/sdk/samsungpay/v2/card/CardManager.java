// Stand-in for the Samsung Pay SDK's CardManager (no registry serves that SDK): the wallet's cards, held in memory.
// A card with a provisioning payload is kept under a new id; addCardErrorCode and addCardErrorReason, where a
// test set them, make adding fail as Samsung Pay would.
package com.samsung.android.sdk.samsungpay.v2.card;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CardManager {
    public static final List<Card> cards = new CopyOnWriteArrayList<>();
    public static volatile int addCardErrorCode;
    public static volatile int addCardErrorReason;

    public CardManager(Context context, PartnerInfo partnerInfo) {
    }

    public void addCard(AddCardInfo info, AddCardListener listener) {
        if (addCardErrorCode != 0 || info.cardDetail.getString("provisionPayload") == null) {
            Bundle errorData = new Bundle();
            errorData.putInt("errorReason", addCardErrorReason);
            listener.onFail(addCardErrorCode == 0 ? -1 : addCardErrorCode, errorData);
            return;
        }
        Card card = new Card(UUID.randomUUID().toString());
        cards.add(card);
        listener.onSuccess(0, card);
    }

    public void getAllCards(Bundle filter, GetCardListener listener) {
        listener.onSuccess(new ArrayList<>(cards));
    }

    public static boolean hasCard(String cardId) {
        for (Card card : cards) {
            if (card.getCardId().equals(cardId)) {
                return true;
            }
        }
        return false;
    }
}
