/*
 * Passport number, issuing country and expiry, the last held as a Date.
 */
package com.evvemex.sdk.entity;

import java.util.Date;

/**
 * Holds passport properties
 */
public interface PassportEntity {
    String getNumber();
    String getIssuingCountry();
    Date getExpiry();
}
