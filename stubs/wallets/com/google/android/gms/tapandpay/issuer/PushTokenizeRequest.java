// Stand-in for Google Pay's PushTokenizeRequest (not served by any registry): a card to push into the wallet.
package com.google.android.gms.tapandpay.issuer;

import com.google.android.gms.identity.intents.model.UserAddress;

/**
 * Each Builder setter writes straight into one request instance, and build() returns that same
 * instance, so later setter calls on the builder also change requests it already built.
 */
public class PushTokenizeRequest {
    int network, tokenServiceProvider;
    byte[] opaquePaymentCard;
    String lastDigits, displayName;
    UserAddress userAddress;

    public UserAddress getUserAddress() {
        return userAddress;
    }

    public static class Builder {
        private final PushTokenizeRequest request = new PushTokenizeRequest();

        public Builder setNetwork(int network) {
            request.network = network;
            return this;
        }

        public Builder setTokenServiceProvider(int tokenServiceProvider) {
            request.tokenServiceProvider = tokenServiceProvider;
            return this;
        }

        public Builder setOpaquePaymentCard(byte[] opaquePaymentCard) {
            request.opaquePaymentCard = opaquePaymentCard;
            return this;
        }

        public Builder setLastDigits(String lastDigits) {
            request.lastDigits = lastDigits;
            return this;
        }

        public Builder setUserAddress(UserAddress userAddress) {
            request.userAddress = userAddress;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            request.displayName = displayName;
            return this;
        }

        public PushTokenizeRequest build() {
            return request;
        }
    }
}
