/*
 * Wraps an error together with an optional refresh-auth flag.
 */
package com.evvemex.sdk.model;

public class ResponseErrorModel {
    private ErrorModel error;
    private Boolean refreshAuth;

    public ResponseErrorModel() {
    }

    public ResponseErrorModel(ErrorModel error) {
        this.error = error;
    }

    public ErrorModel getError() {
        return error;
    }

    public boolean isRefreshAuth() {
        // A null flag reads as false, which avoids a NullPointerException from unboxing.
        return refreshAuth != null && refreshAuth;
    }
}
