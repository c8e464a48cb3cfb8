/*
 * Persists session fields in a private SharedPreferences file: username, token, cards JSON, device
 * id and the agreed terms version. Every write goes through apply(), which commits asynchronously.
 * clearSession removes only the token and cards. Saving for a different username also drops the
 * username and agreed terms version. The device id is kept in both cases.
 */
package com.evvemex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

interface SessionStore {

    int getAgreedTermsVersion();
    String getCardsJson();
    String getUsername();
    String getToken();
    String getDeviceId();

    void clearSession();
    void saveSession(String username, String token, String cardModels);
    void setDeviceId(String deviceId);
    void setAgreedTermsVersion(int termsVersion);

    final class SessionStoreImpl implements SessionStore {

        private final SharedPreferences prefs;

        SessionStoreImpl(Context context) {
            this.prefs = context.getSharedPreferences("eml_sdk_shared_prefs", Context.MODE_PRIVATE);
        }

        @Override
        public void setAgreedTermsVersion(int agreedTermsVersion) {
            this.prefs.edit()
                    .putInt("agreed_terms_version", agreedTermsVersion)
                    .apply();
        }

        @Override
        public int getAgreedTermsVersion() {
            // Returns -1 when no terms were ever accepted, so any non-negative server version
            // counts as newer.
            return this.prefs.getInt("agreed_terms_version", -1);
        }

        @Override
        public String getCardsJson() {
            return this.prefs.getString("cards", null);
        }

        @Override
        public String getUsername() {
            return this.prefs.getString("username", null);
        }

        @Override
        public String getToken() {
            return this.prefs.getString("token", null);
        }

        @Override
        public void clearSession() {
            SharedPreferences.Editor edit = this.prefs.edit();
            this.clearTokenAndCards(edit);
            edit.apply();
        }

        private void clearAllPrefs(SharedPreferences.Editor edit) {
            this.clearTokenAndCards(edit);
            edit.remove("agreed_terms_version");
            edit.remove("username");
            edit.remove("wallet_ref_");
        }

        @Override
        public void saveSession(String username, String token, String cardModels) {
            SharedPreferences.Editor edit = this.prefs.edit();

            // A null username never equals the stored value, so it also triggers the full wipe.
            // With no stored username the comparison is against an empty string.
            if (!this.prefs.getString("username", "").equals(username)) {
                this.clearAllPrefs(edit);
            }

            // Removals and writes share one editor and are applied together at the end, so the new
            // username and token replace the wiped values.
            edit.putString("username", username);

            if (token != null) {
                edit.putString("token", token)
                        .putString("cards", cardModels);
            } else {
                // A null token means the session is not persisted, so any previously saved token
                // and cards are removed.
                this.clearTokenAndCards(edit);
            }
            edit.apply();
        }

        @Override
        public String getDeviceId() {
            return this.prefs.getString("device_id", null);
        }

        @Override
        public void setDeviceId(String deviceId) {
            this.prefs.edit()
                    .putString("device_id", deviceId)
                    .apply();
        }

        private void clearTokenAndCards(SharedPreferences.Editor editor) {
            editor.remove("token");
            editor.remove("cards");
        }
    }
}
