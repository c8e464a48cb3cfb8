/*
 * Identifiers that tie a card to its company, processor and MDES configuration.
 */
package com.evvemex.sdk.entity;

/**
 * Holds card properties
 */
public interface CardEntity {
    String getExternalAccountId();
    String getCompanyId();
    String getProcessor();
    String getMDESConfigId();
}
