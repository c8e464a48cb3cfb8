package com.evvemex.sdk.entity;

import java.util.List;

/**
 * Holds common login properties
 */
public interface LoginEntity {
    /**
     * Base for the gift card claim and password reset responses, which add flags.
     */
    List<CardEntity> getCards();
}
