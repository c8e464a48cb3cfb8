/*
 * Identifies a card by company id, config id, external account id and processor. Equality and
 * hashing cover all four raw fields. The processor getter falls back to a default when the field
 * is null.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.entity.CardEntity;

public class CardModel implements CardEntity {
	private String companyId;
	private String mdesConfigId;
	private String externalAccountId;
	private String processor;

	/**
	 * Leaves every field null.
	 */
	public CardModel() {
	}

	public CardModel(String companyId, String mdesConfigId,
	                 String externalAccountId, String processor) {
		this.companyId = companyId;
		this.mdesConfigId = mdesConfigId;
		this.externalAccountId = externalAccountId;
		this.processor = processor;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		// Requires the exact class, so subclasses never compare equal.
		if(o == null || CardModel.class != o.getClass()) return false;

		CardModel model = (CardModel) o;

		if(companyId != null ? !companyId.equals(model.companyId) : model.companyId != null)
			return false;
		if(mdesConfigId != null ? !mdesConfigId.equals(model.mdesConfigId) : model.mdesConfigId != null)
			return false;
		if(externalAccountId != null ? !externalAccountId.equals(model.externalAccountId) : model.externalAccountId != null)
			return false;
		// Compares the raw field, so a null processor and "au" are not equal even though
		// getProcessor() returns "au" for both.
		return processor != null ? processor.equals(model.processor) : model.processor == null;
	}

	@Override
	public String getCompanyId() {
		return companyId;
	}

	@Override
	public String getExternalAccountId() {
		return externalAccountId;
	}

	@Override
	public String getMDESConfigId() {
		return mdesConfigId;
	}

	@Override
	public String getProcessor() {
		// A null processor is reported as "au"; any set value is returned unchanged.
		return processor==null?"au":processor;
	}

	@Override
	public int hashCode() {
		// Combines the four fields with multiplier 31 and treats null as 0, matching the fields
		// used in equals.
		int result = companyId != null ? companyId.hashCode() : 0;
		result = 31*result + (mdesConfigId != null ? mdesConfigId.hashCode() : 0);
		result = 31*result + (externalAccountId != null ? externalAccountId.hashCode() : 0);
		result = 31*result + (processor != null ? processor.hashCode() : 0);
		return result;
	}
}
