/*
 * Keeps the login session consistent across three places: the Authorization value in
 * AuthInterceptor, the persisted fields in SessionStore and the card list held in memory. The
 * constructor restores a stored token and cards, so a persisted session carries over to a new
 * instance. Saving writes all three places. Clearing resets all three and also empties the OkHttp
 * response cache.
 */
package com.evvemex.sdk;

import com.evvemex.sdk.model.CardModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Cache;

interface SessionManager {

    boolean isLoggedIn();
    List<CardModel> getCards();

    void saveAuthToken(String username, String token, List<CardModel> cards, boolean persist);
    void clearSession();
    void clearSessionOnError(Throwable throwable);

    final class SessionManagerImpl implements SessionManager {

        private final AuthInterceptor authInterceptor;
        private final SessionStore sessionStore;
        private final Cache httpCache;
        private final SdkLogger logger;
        private final Gson gson;

        /**
         * Null means no cards, as after clearSession or when a session was saved without them.
         */
        private List<CardModel> cards;

        SessionManagerImpl(AuthInterceptor authInterceptor, SessionStore sessionStore, Cache httpCache,
                                  SdkLogger logger, Gson gson) {
            this.authInterceptor = authInterceptor;
            this.sessionStore = sessionStore;
            this.httpCache = httpCache;
            this.logger = logger;
            this.gson = gson;

            String token = sessionStore.getToken();
            if (token != null) {
                this.authInterceptor.setAuthorization(token);
            }
            String cardsJson = sessionStore.getCardsJson();
            if (cardsJson != null) {
                // TypeToken captures the generic List type, which a plain class literal cannot
                // express, so Gson builds CardModel elements.
                Type listType = new TypeToken<List<CardModel>>() {}.getType();
                this.cards = this.gson.fromJson(cardsJson, listType);
            }
        }

        @Override
        public boolean isLoggedIn() {
            return this.authInterceptor.isAuthorized();
        }

        @Override
        public List<CardModel> getCards() {
            return this.cards;
        }

        @Override
        public void clearSession() {
            this.authInterceptor.setAuthorization(null);

            this.sessionStore.clearSession();
            this.cards = null;

            try {
                // A cache failure is logged, not thrown, and the token and stored session have
                // already been cleared by then.
                this.httpCache.evictAll();
            } catch (IOException e) {
                this.logger.logException("Error flushing cache", e);
            }
            this.logger.logDebug("Authorization token cleared");
        }

        @Override
        public void saveAuthToken(String username, String token, List<CardModel> cards, boolean persist) {
            this.cards = cards;
            this.authInterceptor.setAuthorization(token);

            // Example: persist false stores the username with a null token, which makes
            // SessionStore drop any saved token and cards, leaving the session only in memory.
            String tokenForPrefs = persist ? token : null;
            String cardModels = (cards != null) && persist ? this.gson.toJson(cards) : null;
            this.sessionStore.saveSession(username, tokenForPrefs, cardModels);
            this.logger.logDebug("Authorization token set, persisted: " + persist);
        }

        @Override
        public void clearSessionOnError(Throwable throwable) {
            this.clearSession();
        }
    }
}
