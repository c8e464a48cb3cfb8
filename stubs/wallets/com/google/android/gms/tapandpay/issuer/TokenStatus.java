// Stand-in for Google Pay's TokenStatus (not served by any registry): the state of a card in the wallet.
package com.google.android.gms.tapandpay.issuer;

public class TokenStatus {
    private final int tokenState;
    private final boolean selected;

    public TokenStatus(int tokenState, boolean selected) {
        this.tokenState = tokenState;
        this.selected = selected;
    }

    public int getTokenState() {
        return tokenState;
    }

    public boolean isSelected() {
        return selected;
    }
}
