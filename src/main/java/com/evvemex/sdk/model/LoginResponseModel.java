/*
 * Holds a login result made of an access token and a card list. The result counts as complete as
 * soon as a token is present, whatever the card list holds.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.entity.CardEntity;
import com.evvemex.sdk.entity.LoginEntity;

import java.util.List;

public class LoginResponseModel implements LoginEntity {

    private String accessToken;
    private List<CardModel> cards;

    public LoginResponseModel() {
    }

    public LoginResponseModel(String accessToken, List<CardModel> cards) {
        this.accessToken = accessToken;
        this.cards = cards;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<CardModel> getCardModels() {
        return cards;
    }

    @SuppressWarnings("unchecked")
    public List<CardEntity> getCards() {
        // The raw cast returns the same list object typed as CardEntity, with no copy and no check
        // of the elements.
        return (List) cards;
    }

    public boolean isComplete() {
        return accessToken != null;
    }

}
