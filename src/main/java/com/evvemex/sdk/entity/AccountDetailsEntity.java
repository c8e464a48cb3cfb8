package com.evvemex.sdk.entity;

/**
 * Holds account details payload
 */
public interface AccountDetailsEntity {
    /**
     * Client and account are returned as separate nested objects.
     */
    ClientEntity getClient();
    AccountEntity getAccount();
}
