/*
 * Core account fields shared by the summary and full account views, with the numeric codes used to
 * read getStatus.
 */
package com.evvemex.sdk.entity;

/**
 * Holds account partial properties
 */
public interface AccountSummaryEntity {
    /**
     * The codes are not contiguous (for example 11, 20, 31), so compare exact values rather than
     * ranges.
     */
    int PRE_ACTIVE              = 1;
    int ACTIVE                  = 2;
    int INACTIVE                = 3;
    int EXPIRED                 = 4;
    int CLOSED                  = 5;
    int INACTIVE_PIN_TRIES_EXCEEDED   = 20;  //Inactive-PIN Tries Exceeded
    int LOST_OR_STOLEN          = 31;
    int SUSPECTED_FRAUD         = 32;
    int EML_INACTIVE            = 11;        //EML Inactive
    int DEACTIVATED             = 41;
    int REPLACED                = 42;
    int LOCKED                  = 43;

    CurrencyEntity getBalance();
    String getCardNumber();
    String getPlasticExpirationDate();
    int getStatus();
    String getExternalAccountId();
    boolean isPlasticEnabled();
}
