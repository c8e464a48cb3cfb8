/*
 * Accent colour, given either directly or through its Res variant.
 */
package com.evvemex.sdk.entity;

/**
 * Holds display properties
 */
public interface DisplayEntity {
    Integer getAccentColor();
    Integer getAccentColorRes();
}
