package com.evvemex.sdk.exception;

/**
 * Base type for PIN failures. Each subclass fixes the cancelled and unauthorized flags, and the
 * fields are never changed after construction.
 */
public class EmlPinException extends RuntimeException {

	private boolean cancelled;
	private boolean unauthorized;

	/**
	 * A plain PIN failure is neither cancelled nor unauthorized.
	 */
	public EmlPinException(String message) {
		this(message, false, false);
	}

	/**
	 * Indicates whether the user cancelled the PIN entry request.  If true, this may
	 * be used as a signal to the SDK user that the action should be aborted.
	 *
	 * @return whether the user cancelled the PIN entry request
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Indicates whether the PIN encryption was not possible due to an authorization failure.
	 *
	 * @return whether the PIN encryption was not possible due to an authorization failure
	 */
	public boolean isUnauthorized() {
		return unauthorized;
	}

	/**
	 * Callers that pass true for both flags get an exception that reports both at once.
	 */
	public EmlPinException(String message, boolean cancelled, boolean unauthorized) {
		super(message);
		this.cancelled = cancelled;
		this.unauthorized = unauthorized;
	}
}
