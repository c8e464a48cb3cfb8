/*
 * App configuration: store URLs, minimum API version, FAQ, terms and support content, card art
 * base URL, terms version, and flags for SMS, PIN management and gift cards.
 */
package com.evvemex.sdk.entity;

import java.util.List;

/**
 * Holds account configuration properties
 */
public interface ConfigEntity {
    String getPlayStoreUrl();
    String getAppleStoreUrl();
    int getMinApiVersion();
    List<TextEntity> getFaqs();
    List<TextEntity> getTerms();
    List<LinkEntity> getSupportLinks();
    String getSupportTitle();
    String getCardArtBaseUrl();
    int getTermsVersion();
    boolean isSmsEnabled();
    boolean hideManagePinFeature();
    boolean isGiftCard();
}
