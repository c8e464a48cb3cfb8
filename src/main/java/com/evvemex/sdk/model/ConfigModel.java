/*
 * Read-only app configuration: store and card-art URLs, minimum API version, support title and
 * links, terms with their version, FAQs and feature flags. The list getters return the stored
 * model lists retyped as entity-interface lists.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.entity.ConfigEntity;
import com.evvemex.sdk.entity.LinkEntity;
import com.evvemex.sdk.entity.TextEntity;

import java.util.List;

public class ConfigModel implements ConfigEntity {
	private String appleStoreUrl;
	private String cardArtBaseUrl;
	private int minApiVersion;
	private String playStoreUrl;
	private String supportTitle;
	private List<TextModel> terms;
	private int termsVersion;
	private List<TextModel> faqs;
	private List<LinkModel> supportLinks;
	private boolean isGiftCard;
	private boolean isSmsEnabled;
	private boolean hideManagePinFeature;

	@Override
	public String getAppleStoreUrl() {
		return appleStoreUrl;
	}

	@Override
	public String getCardArtBaseUrl() {
		return cardArtBaseUrl;
	}

	@Override
	public List<TextEntity> getFaqs() {
		// The cast goes through Object to change the generic type, so the stored list itself is
		// returned and changes made by a caller affect this model.
		return (List<TextEntity>)(Object)faqs;
	}

	@Override
	public int getMinApiVersion() {
		return minApiVersion;
	}

	@Override
	public String getPlayStoreUrl() {
		return playStoreUrl;
	}

	@Override
	public List<LinkEntity> getSupportLinks() {
		// Same unchecked cast and shared instance as getFaqs().
		return (List<LinkEntity>)(Object)supportLinks;
	}

	@Override
	public String getSupportTitle() {
		return supportTitle;
	}

	@Override
	public List<TextEntity> getTerms() {
		return (List<TextEntity>)(Object)terms;
	}

	/**
	 * An int, so it is 0 when never assigned.
	 */
	@Override
	public int getTermsVersion() {
		return termsVersion;
	}

	@Override
	public boolean hideManagePinFeature() {
		return hideManagePinFeature;
	}

	@Override
	public boolean isGiftCard() {
		return isGiftCard;
	}

	@Override
	public boolean isSmsEnabled() {
		return isSmsEnabled;
	}
}
