/*
 * Cardholder personal details: name parts, sex, birth date, licence and passport, email, primary
 * and alternate addresses, and phone numbers.
 */
package com.evvemex.sdk.entity;

/**
 * Holds client properties
 */
public interface ClientEntity {
    String getTitle();
    String getFirstName();
    String getLastName();
    String getMiddleName();
    String getSex();
    String getDateOfBirth();
    String getDriversLicenceNumber();
    PassportEntity getPassport();
    String getEmailAddress();
    AddressEntity getAddress();
    AddressEntity getAlternateAddress();
    String getPhoneNumber();
    String getMobileNumber();
}
