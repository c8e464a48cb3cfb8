/*
 * One account transaction: ids, type and category, merchant category code, description, base
 * amount, fee total and running balance as currency values, and date.
 */
package com.evvemex.sdk.entity;

import java.util.Date;

/**
 * Holds transaction properties
 */
public interface TransactionEntity {
    String getId();
    String getTypeId();
    String getTypeDescription();
    String getCategory();
    String getParentId();
    int getMccCode();
    String getDescription();
    CurrencyEntity getBaseAmount();
    CurrencyEntity getRunningBalance();
    Date getDate();
    CurrencyEntity getFeeTotal();
}
