/*
 * Request body that holds only an activation code; two requests are equal when their codes match,
 * including both null.
 */
package com.evvemex.sdk.model;

public class ActivateRequestModel {
	private String activationCode;

	public ActivateRequestModel(String activationCode) {
		this.activationCode = activationCode;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o == null || ActivateRequestModel.class != o.getClass()) return false;

		ActivateRequestModel that = (ActivateRequestModel) o;
		if(activationCode != null ? !activationCode.equals(that.activationCode) : that.activationCode != null)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// A null code hashes to 0, which matches equals treating two nulls as equal.
		return activationCode != null ? activationCode.hashCode() : 0;
	}
}
