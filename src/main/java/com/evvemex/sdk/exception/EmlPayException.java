/*
 * Payment-provider exception tagged with a provider id: 1 for the first provider constant and 2
 * for the second. Static factories fill the private constructor. Failures get a zero resolution
 * and a null action unless one is given. Unavailability sets a flag and a reason. Equality and
 * hashing use the provider, resolution, action, unavailable flag and message, but not the reason.
 */
package com.evvemex.sdk.exception;

import java.util.Arrays;

public class EmlPayException extends RuntimeException {

	private final String action;
	private final int provider;
	public static final int P_GOOGLE_PAY = 1;
	public static final int P_SAMSUNG_PAY = 2;
	private final boolean providerUnavailable;
	private final int resolution;
	private final String unavailableReason;

	/**
	 * Defaults to resolution 0 and a null action, so isResolution() is false.
	 */
	public static EmlPayException google(String message) {
		return google(message, 0, null);
	}

	/**
	 * Builds an ordinary failure; the unavailable flag is false and the reason is null.
	 */
	public static EmlPayException google(String message, int resolution, String action) {
		return new EmlPayException(P_GOOGLE_PAY, message, resolution, action, false, null);
	}

	public static EmlPayException googleUnavailable(String message, String reason) {
		return unavailable(P_GOOGLE_PAY, message, reason);
	}

	public static EmlPayException samsung(String message) {
		return samsung(message, 0, null);
	}

	public static EmlPayException samsung(String message, int resolution, String action) {
		return new EmlPayException(P_SAMSUNG_PAY, message, resolution, action, false, null);
	}

	public static EmlPayException samsungUnavailable(String message, String reason) {
		return unavailable(P_SAMSUNG_PAY, message, reason);
	}

	/**
	 * Marks the provider unavailable and keeps the reason, with no resolution or action.
	 */
	public static EmlPayException unavailable(int provider, String message, String reason) {
		return new EmlPayException(provider, message, 0, null, true, reason);
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		// Needs an exact class match, so an instance of any subclass is never equal to one of this
		// class.
		if(o == null || EmlPayException.class != o.getClass()) return false;

		EmlPayException e = (EmlPayException) o;
		// unavailableReason is not compared, so two exceptions that differ only in their reason
		// are equal.
		return provider == e.provider &&
				resolution == e.resolution &&
				(action != null ? action.equals(e.action) : e.action == null) &&
				providerUnavailable == e.providerUnavailable &&
				(getMessage() != null ? getMessage().equals(e.getMessage()) : e.getMessage() == null);
	}

	public String getAction() {
		return action;
	}

	public int getProvider() {
		return provider;
	}

	public int getResolution() {
		return resolution;
	}

	public String getUnavailableReason() {
		return unavailableReason;
	}

	@Override
	public int hashCode() {
		int hash = getMessage() == null ? 0 : getMessage().hashCode();
		int actionHash = action == null ? 0 : action.hashCode();
		int unavailableHash = providerUnavailable ? 1 : 0;
		// Hashes the same five values that equals compares, so equal instances always get equal
		// hashes.
		return Arrays.hashCode(new int[] { provider, resolution, hash, actionHash, unavailableHash });
	}

	public boolean isProviderUnavailable() {
		return providerUnavailable;
	}

	public boolean isResolution() {
		// Zero and negative values both mean that no resolution is offered.
		return resolution > 0;
	}

	/**
	 * Same defaults as the single-argument factories, but any provider id can be passed.
	 */
	public EmlPayException(int provider, String message) {
		this(provider, message, 0, null, false, null);
	}

	private EmlPayException(int provider, String message, int resolution, String action, boolean unavailable, String unavailableReason) {
		super(message);
		this.provider = provider;
		this.resolution = resolution;
		this.action = action;
		this.providerUnavailable = unavailable;
		this.unavailableReason = unavailableReason;
	}

	@Override
	public String toString() {
		// A message "m" with reason "r" gives "EmlPayException: m r"; a null message is left out.
		String msg = getLocalizedMessage();
		StringBuilder sb = new StringBuilder();
		sb.append("EmlPayException: ");
		if(msg != null) sb.append(msg);
		if(unavailableReason != null) {
			sb.append(" ").append(unavailableReason);
		}
		return sb.toString();
	}
}
