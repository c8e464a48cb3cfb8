/*
 * Login response that adds a password-required flag and the current card, and tightens what counts
 * as complete.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.entity.CardEntity;
import com.evvemex.sdk.entity.GiftCardClaimEntity;

import java.util.List;

public class ClaimResponseModel extends LoginResponseModel implements GiftCardClaimEntity {
	private boolean passwordRequired;
	private CardModel current;

	public ClaimResponseModel() {
	}

	/**
	 * Token and cards go to the parent; the flag and current card are kept here.
	 */
	public ClaimResponseModel(String token, List<CardModel> cards, boolean passwordRequired,
	                          CardModel current) {
		super(token, cards);
		this.passwordRequired = passwordRequired;
		this.current = current;
	}

	@Override
	public CardEntity getCurrent() {
		return current;
	}

	@Override
	public boolean isComplete() {
		// If a password is still required this is false whatever the parent says; otherwise the
		// parent's result decides.
		return !passwordRequired && super.isComplete();
	}

	@Override
	public boolean isPasswordRequired() {
		return passwordRequired;
	}
}
