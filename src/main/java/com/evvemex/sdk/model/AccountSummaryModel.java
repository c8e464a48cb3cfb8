/*
 * Read-only account summary: external id, balance, numeric status, plastic-card flag and expiry,
 * and card number.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.entity.AccountSummaryEntity;
import com.evvemex.sdk.entity.CurrencyEntity;

public class AccountSummaryModel implements AccountSummaryEntity {
	private String externalAccountId;
	/**
	 * Kept as a CurrencyModel and handed out as a CurrencyEntity.
	 */
	private CurrencyModel balance;
	/**
	 * An int, so it reads 0 if never assigned.
	 */
	private int status;
	private boolean isPlasticEnabled;
	private String plasticExpirationDate;
	private String cardNumber;

	@Override
	public CurrencyEntity getBalance() {
		return balance;
	}

	@Override
	public String getCardNumber() {
		return cardNumber;
	}

	@Override
	public String getExternalAccountId() {
		return externalAccountId;
	}

	@Override
	public String getPlasticExpirationDate() {
		return plasticExpirationDate;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public boolean isPlasticEnabled() {
		return isPlasticEnabled;
	}
}
