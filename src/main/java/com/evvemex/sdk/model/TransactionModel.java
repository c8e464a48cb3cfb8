/*
 * Read-only transaction record: category, date, description, ids, type information, an mcc code,
 * and three currency amounts for the base amount, fees and running balance. No setter or
 * constructor assigns the fields, so unset object fields read as null and mccCode reads as 0.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.entity.TransactionEntity;

import java.util.Date;

public class TransactionModel implements TransactionEntity {

    private String category;
    private Date date;
    private String description;
    private String id;
    private CurrencyModel baseAmount;
    /**
     * Because this is a primitive int, an absent code reads as 0 rather than null, and callers
     * cannot tell a missing code from zero.
     */
    private int mccCode;
    private String parentId;
    private CurrencyModel feeTotal;
    private CurrencyModel runningBalance;
    private String typeDescription;
    private String typeId;

    public TransactionModel() {
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getMccCode() {
        return mccCode;
    }

    @Override
    public String getParentId() {
        return parentId;
    }

    @Override
    public String getTypeDescription() {
        return typeDescription;
    }

    @Override
    public String getTypeId() {
        return typeId;
    }

    @Override
    public CurrencyModel getBaseAmount() {
        return baseAmount;
    }

    @Override
    public CurrencyModel getFeeTotal() {
        return feeTotal;
    }

    @Override
    public CurrencyModel getRunningBalance() {
        return runningBalance;
    }
}
