/*
 * Money amount held as a double with its currency code; the no-argument constructor leaves 0.0 and
 * null.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.entity.CurrencyEntity;

public class CurrencyModel implements CurrencyEntity {
	private double amount;
	private String currencyCode;

	public CurrencyModel() {
	}

	public CurrencyModel(double amount, String currencyCode) {
		this.amount = amount;
		this.currencyCode = currencyCode;
	}

	@Override
	public double getAmount() {
		return amount;
	}

	/**
	 * Returns the currencyCode field.
	 */
	@Override
	public String getCode() {
		return currencyCode;
	}
}
