package com.evvemex.sdk.model;

import java.util.List;

/**
 * Representation of the server's wallet instruments response
 */
public class WalletReferencesResponseModel {

    private List<WalletReferenceModel> tokens;

    /**
     * This may be null when the response carried no tokens, so callers must check.
     */
    public List<WalletReferenceModel> getTokens() {
        return tokens;
    }
}
