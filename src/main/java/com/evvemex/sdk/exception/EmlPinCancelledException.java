package com.evvemex.sdk.exception;

/**
 * A PIN exception indicating that the user has cancelled the PIN request.
 */
public class EmlPinCancelledException extends EmlPinException {
	/**
	 * Sets only the cancelled flag, so isUnauthorized() stays false.
	 */
	public EmlPinCancelledException(String message) {
		super(message, true, false);
	}
}
