package com.evvemex.sdk.entity;

/**
 * Model for custom link
 */
public interface LinkEntity {
    /**
     * Type and value are plain strings; no set of types is defined here.
     */
    String getLabel();
    String getType();
    String getValue();
}
