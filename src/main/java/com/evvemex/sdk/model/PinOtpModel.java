/*
 * Adds a PIN to the one-time code; both are fixed at construction.
 */
package com.evvemex.sdk.model;

@SuppressWarnings("WeakerAccess")
public class PinOtpModel extends OtpModel {

    private final String pin;

    public PinOtpModel(String pin, String otp) {
        super(otp);
        this.pin = pin;
    }
}
