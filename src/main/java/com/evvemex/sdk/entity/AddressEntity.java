/*
 * Postal address with building, up to three street lines, suburb, city, state, post code and
 * country.
 */
package com.evvemex.sdk.entity;

/**
 * Holds address properties
 */
public interface AddressEntity {
    String getBuilding();
    String getLine1();
    String getLine2();
    String getLine3();
    String getCountry();
    String getSuburb();
    String getCity();
    String getState();
    String getPostCode();
}
