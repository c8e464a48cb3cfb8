/*
 * Turns an unsuccessful Retrofit response into an EmlApiException. It prefers the error text from
 * the JSON body and falls back to the HTTP status message, and it ends the session on a 401 unless
 * the body asks for an auth refresh.
 */
package com.evvemex.sdk;

import com.evvemex.sdk.exception.EmlApiException;
import com.evvemex.sdk.model.ResponseErrorModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Objects;

import retrofit2.Response;

interface ErrorHandler {

    void handleErrorResponse(Response response);

    final class ErrorHandlerImpl implements ErrorHandler {
        private final Gson gson;
        private final SessionManager sessionManager;

        ErrorHandlerImpl(Gson gson, SessionManager sessionManager) {
            this.gson = gson;
            this.sessionManager = sessionManager;
        }

        @Override
        public void handleErrorResponse(Response response) {
            if (!response.isSuccessful()) {
                ResponseErrorModel error = null;
                try {
                    // An absent or unreadable body and malformed JSON all land in the catch. A
                    // body that parses to null makes getError throw NullPointerException, which is
                    // caught the same way.
                    error = this.gson.fromJson(Objects.requireNonNull(response.errorBody()).string(), ResponseErrorModel.class);
                    throw new EmlApiException(response.code(), error.getError());
                } catch (IOException | NullPointerException | IllegalStateException | JsonSyntaxException e) {
                    throw new EmlApiException(response.code(), response.message());
                } finally {
                    // Runs whether parsing worked or not. Example: a 401 whose body sets the
                    // refresh flag keeps the session, while a 401 with no parsable body clears it.
                    if (response.code() == 401 && !(null != error && error.isRefreshAuth())) {
                        this.sessionManager.clearSession();
                    }
                }
            }
        }
    }
}
