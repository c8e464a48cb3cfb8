/*
 * One slice of an account's transactions, with the total count and this slice's count and offset.
 */
package com.evvemex.sdk.entity;

import java.util.List;

/**
 * Holds transactions properties
 */
public interface TransactionsEntity {
    String getExternalAccountId();
    int getTotalCount();
    int getResultCount();
    int getResultOffset();
    List<TransactionEntity> getTransactions();
}
