/*
 * Full account view, adding expiry, display and card names, free text and a compliance flag to the
 * summary fields.
 */
package com.evvemex.sdk.entity;

/**
 * Holds account properties
 */
public interface AccountEntity extends AccountSummaryEntity {
    String getAccountExpirationDate();
    String getDisplayName();
    String getNameOnCard();
    FreeTextEntity getFreeText();
    boolean isCompliant();
}
