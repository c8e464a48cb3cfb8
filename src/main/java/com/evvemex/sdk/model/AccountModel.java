/*
 * Adds card-holder name, expiry, display name, compliance flag and free text to the account
 * summary fields, and exposes them through AccountEntity.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.entity.AccountEntity;
import com.evvemex.sdk.entity.FreeTextEntity;

public class AccountModel extends AccountSummaryModel implements AccountEntity {
	private String nameOnCard;
	private String accountExpirationDate;
	private String displayName;
	private boolean compliant;
	/**
	 * Stored as the concrete model and returned as the FreeTextEntity interface.
	 */
	private FreeModel freeText;

	@Override
	public String getAccountExpirationDate() {
		return accountExpirationDate;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public FreeTextEntity getFreeText() {
		return freeText;
	}

	@Override
	public String getNameOnCard() {
		return nameOnCard;
	}

	@Override
	public boolean isCompliant() {
		return compliant;
	}
}
