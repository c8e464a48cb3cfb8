package com.evvemex.sdk.entity;

/**
 * Model for gift card claim response
 */
public interface GiftCardClaimEntity extends LoginEntity {
    /**
     * Adds the claimed current card to the card list inherited from login.
     */
    CardEntity getCurrent();
    boolean isPasswordRequired();
}
