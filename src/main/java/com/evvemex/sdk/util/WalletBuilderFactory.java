/*
 * Returns a new UserAddress builder or PushTokenizeRequest builder on each call. It holds no
 * state, so one instance can serve any number of requests.
 */
package com.evvemex.sdk.util;

import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;

/**
 *  Factory for creating a builder objects
 */
public class WalletBuilderFactory {

    public UserAddress.Builder createUserAddressBuilder() {
        return UserAddress.newBuilder();
    }

    public PushTokenizeRequest.Builder createPushTokenizeRequestBuilder() {
        return new PushTokenizeRequest.Builder();
    }
}
