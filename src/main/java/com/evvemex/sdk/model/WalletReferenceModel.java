/*
 * Pairs a token reference with the name of the wallet it was registered in. Equality and hashing
 * use both fields, and a numeric provider code can be checked against the wallet name.
 */
package com.evvemex.sdk.model;

/**
 * Information about tokenized instruments previously registered in a digital wallet service providers
 */
public class WalletReferenceModel {

    private static final String GOOGLE = "google";
    private static final String SAMSUNG = "samsung";

    private String tokenUniqueReference;

    private String wallet;

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // The exact class must match, not instanceof, so a subclass instance is never equal to a
        // plain one.
        if (o == null || WalletReferenceModel.class != o.getClass()) {
            return false;
        }
        final WalletReferenceModel that = (WalletReferenceModel) o;
        if (!(tokenUniqueReference != null ? tokenUniqueReference.equals(that.tokenUniqueReference) : that.tokenUniqueReference == null)) {
            return false;
        }
        return wallet != null ? wallet.equals(that.wallet) : that.wallet == null;
    }

    public String getReference() {
        return tokenUniqueReference;
    }

    @Override
    public int hashCode() {
        // Both fields are combined with the multiplier 31 and a null counts as 0, which keeps
        // hashCode consistent with equals.
        int result = tokenUniqueReference != null ? tokenUniqueReference.hashCode() : 0;
        result = 31 * result + (wallet != null ? wallet.hashCode() : 0);
        return result;
    }

    /**
     * Code 1 matches the wallet string in GOOGLE and code 2 the one in SAMSUNG. Any other code, or
     * a null wallet, gives false.
     */
    public boolean isProvider(final int provider) {
        switch (provider) {
            case 1:
                return GOOGLE.equals(wallet);
            case 2:
                return SAMSUNG.equals(wallet);
            default:
                return false;
        }
    }
}
