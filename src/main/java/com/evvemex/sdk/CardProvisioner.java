/*
 * Declares the card operations a wallet exposes: adding a card under a display name, paying with
 * an account, and streaming integer card statuses, optionally for a given resolution.
 */
package com.evvemex.sdk;

import com.evvemex.sdk.entity.CardEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

interface CardProvisioner {
  Completable provisionCard(final CardEntity card, final String displayName);

  Completable payWithCard(final String externalAccountId);

  Observable<Integer> observeCardStatus(final CardEntity card);

  Observable<Integer> observeCardStatusWith(final CardEntity card, final int resolution);
}
