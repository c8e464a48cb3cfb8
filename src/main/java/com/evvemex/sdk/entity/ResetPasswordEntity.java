package com.evvemex.sdk.entity;

/**
 * Model for reset password response
 */
public interface ResetPasswordEntity extends LoginEntity {
    /**
     * Two flags added on top of the card list inherited from login.
     */
    boolean isCodeRequired();
    boolean isPasswordRequired();
}
