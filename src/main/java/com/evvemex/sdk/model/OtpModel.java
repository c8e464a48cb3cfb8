/*
 * Holds a one-time code, fixed at construction, with no accessor.
 */
package com.evvemex.sdk.model;

@SuppressWarnings("WeakerAccess")
public class OtpModel {
    private final String otp;

    public OtpModel(String otp) {
        this.otp = otp;
    }
}
