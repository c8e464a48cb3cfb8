/*
 * Card details held as strings: number, security code, expiry month and year, back text, and web
 * and terms URLs.
 */
package com.evvemex.sdk.entity;

/**
 * Holds DIP card properties
 */
public interface DipEntity {
    String getCardNumber();

    String getSecurityCode();

    String getExpiryMonth();

    String getExpiryYear();

    String getCardBackText();

    String getWebUrl();

    String getTermsUrl();
}
