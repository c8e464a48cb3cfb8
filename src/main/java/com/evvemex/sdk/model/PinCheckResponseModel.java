/*
 * Wraps a phone number as a response value. Two instances are equal when the numbers match, with
 * null matching null. The hash is the number's hash, or 0 for null.
 */
package com.evvemex.sdk.model;

public class PinCheckResponseModel {

    private String phoneNumber;

    public PinCheckResponseModel(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PinCheckResponseModel.class != o.getClass()) return false;

        PinCheckResponseModel that = (PinCheckResponseModel) o;

        return phoneNumber != null ? phoneNumber.equals(that.phoneNumber) : that.phoneNumber == null;
    }

    @Override
    public int hashCode() {
        return phoneNumber != null ? phoneNumber.hashCode() : 0;
    }
}
