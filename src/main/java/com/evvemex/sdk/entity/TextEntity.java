package com.evvemex.sdk.entity;

/**
 * Model for titled text
 */
public interface TextEntity {
    /**
     * Used for the FAQ and terms entries of the config.
     */
    String getTitle();
    String getDescription();
}
