/*
 * PIN failure with both flags false that keeps the given cause.
 */
package com.evvemex.sdk.exception;

public class EmlPinEncryptionException extends EmlPinException {
	public EmlPinEncryptionException(String message, Throwable cause) {
		super(message, false, false);
		initCause(cause);
	}
}
