/*
 * Request that holds one int reason code, with equality on that code alone.
 */
package com.evvemex.sdk.model;

public class DeactivateRequestModel {
	private int reasonCode;

	public DeactivateRequestModel(int reasonCode) {
		this.reasonCode = reasonCode;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o == null || DeactivateRequestModel.class != o.getClass()) return false;

		DeactivateRequestModel that = (DeactivateRequestModel) o;
		return reasonCode == that.reasonCode;
	}

	@Override
	public int hashCode() {
		// The code itself is the hash, which is consistent with equals.
		return reasonCode;
	}
}
