/*
 * PIN failure whose isUnauthorized() is true and isCancelled() false.
 */
package com.evvemex.sdk.exception;

public class EmlPinUnauthorizedException extends EmlPinException {
	public EmlPinUnauthorizedException(String message) {
		super(message, false, true);
	}
}
