/*
 * Claim request that holds a phone number, an activation code and a password, with value equality
 * over all three.
 */
package com.evvemex.sdk.model;

public class ClaimRequestModel {
	private String phoneNumber;
	private String activationCode;
	private String password;

	public ClaimRequestModel(String phoneNumber, String activationCode, String password) {
		this.phoneNumber = phoneNumber;
		this.activationCode = activationCode;
		this.password = password;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		// Exact class match only.
		if(o == null || ClaimRequestModel.class != o.getClass()) return false;

		ClaimRequestModel that = (ClaimRequestModel) o;

		if(phoneNumber != null ? !phoneNumber.equals(that.phoneNumber) : that.phoneNumber != null)
			return false;
		if(activationCode != null ? !activationCode.equals(that.activationCode) : that.activationCode != null)
			return false;
		// Two null passwords count as equal, just as for the other two fields.
		return password != null ? password.equals(that.password) : that.password == null;
	}

	@Override
	public int hashCode() {
		// Folds the three fields in equals order with multiplier 31, using 0 for null, so equal
		// requests hash alike.
		int result = phoneNumber != null ? phoneNumber.hashCode() : 0;
		result = 31*result + (activationCode != null ? activationCode.hashCode() : 0);
		result = 31*result + (password != null ? password.hashCode() : 0);
		return result;
	}
}
