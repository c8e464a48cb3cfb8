/*
 * Holds one page of an account's transactions as read from the server and exposes it through the
 * TransactionsEntity interface. The two counts and the offset place this page within the full
 * result, and the transaction list is widened to the interface's element type when it is read.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.entity.TransactionEntity;
import com.evvemex.sdk.entity.TransactionsEntity;

import java.util.Collections;
import java.util.List;

/**
 *  Representation of the server's account transactions response
 */
public class TransactionsResponseModel implements TransactionsEntity {

    private int resultCount;

    private int resultOffset;

    private int totalCount;

    private String externalAccountId;

    private List<TransactionModel> transactions;

    @Override
   public int getResultCount() {
      return resultCount;
   }

   @Override
   public int getResultOffset() {
      return resultOffset;
   }

   @Override
   public int getTotalCount() {
      return totalCount;
   }

   @Override
   public String getExternalAccountId() {
      return externalAccountId;
   }

   @Override
   public List<TransactionEntity> getTransactions() {
      // A missing list yields an empty immutable list, so callers never receive null.
      if (transactions == null) {
          return Collections.emptyList();
      }
      // Going through a wildcard lets the unchecked cast compile, and the same list object is
      // returned rather than a copy.
      List<? extends TransactionEntity> items = transactions;
      return (List<TransactionEntity>) items;
   }
}
