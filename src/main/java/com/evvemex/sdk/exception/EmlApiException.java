/*
 * Exception for a failed API call that carries the HTTP status code and, when built from an error
 * model, that model's code and description.
 */
package com.evvemex.sdk.exception;

import com.evvemex.sdk.model.ErrorModel;

public class EmlApiException extends RuntimeException {

	public static final int BAD_REQUEST = 400;
	public static final int UNAUTHORIZED = 401;
	public static final int INTERNAL_SERVER_ERROR = 500;

	private String description;
	private String errorCode;
	private int statusCode;

	/**
	 * The error must be non-null because it is dereferenced at once; the exception message is the
	 * model's toString() text.
	 */
	public EmlApiException(int statusCode, ErrorModel error) {
		super(error.toString());
		this.statusCode = statusCode;
		this.errorCode = error.getCode();
		this.description = error.getDescription();
	}

	/**
	 * The error code stays null here, and the message doubles as the description.
	 */
	public EmlApiException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
		this.description = message;
	}
	public String getDescription() {
		return description;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Only status 401 counts; 400, 500 and any other code return false.
	 */
	public boolean isUnauthorized() {
		return statusCode == UNAUTHORIZED;
	}

}
