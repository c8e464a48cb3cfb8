/*
 * Answers every provisioner call with a fixed outcome and never touches a wallet. The status
 * observers emit STATUS_UNAVAILABLE once when available is true and otherwise error, while
 * provisioning and payment always error with the same message.
 */
package com.evvemex.sdk;

import android.content.Context;

import com.evvemex.sdk.entity.CardEntity;
import com.evvemex.sdk.exception.EmlPayException;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * CardProvisioner implementation for unsupported device
 */
class UnsupportedCardProvider implements CardProvisioner {

    private final int type;
    private final boolean available;
    private final String message;

    UnsupportedCardProvider(final int type, final Context context, final boolean available) {
        this.type = type;
        this.available = available;
        // The Samsung type gets the unsupported text, and any other type gets the Google
        // unavailable text.
        this.message = context.getString(type == EmlSdk.PAY_SAMSUNG ?
                R.string.emlSdkErrorSamsungUnsupported : R.string.emlSdkErrorGoogleUnavailable);
    }

    @Override
    public Observable<Integer> observeCardStatus(final CardEntity cardEntity) {
        // When available is true, unavailability is a normal value rather than an error.
        return available ? Observable.just(EmlSdk.STATUS_UNAVAILABLE) :
                Observable.error(EmlPayException.unavailable(type, message, "Unsupported"));
    }

    @Override
    public Observable<Integer> observeCardStatusWith(final CardEntity cardEntity, final int resolution) {
        // The resolution is ignored, so this behaves the same as observeCardStatus.
        return available ? Observable.just(EmlSdk.STATUS_UNAVAILABLE) :
                Observable.error(EmlPayException.unavailable(type, message, "Unsupported"));
    }

    @Override
    public Completable provisionCard(final CardEntity cardEntity, final String displayName) {
        // Fails whatever the value of available.
        return Completable.error(EmlPayException.unavailable(type, message, "Unsupported"));
    }

    @Override
    public Completable payWithCard(final String externalAccountId) {
        return Completable.error(EmlPayException.unavailable(type, message, "Unsupported"));
    }
}
