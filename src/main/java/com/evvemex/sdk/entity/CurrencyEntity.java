package com.evvemex.sdk.entity;

/**
 * Holds currency properties
 */
public interface CurrencyEntity {
    /**
     * The amount is a double, paired with a currency code string.
     */
    double getAmount();
    String getCode();
}
