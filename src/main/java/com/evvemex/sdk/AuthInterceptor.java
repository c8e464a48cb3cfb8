/*
 * Stamps every outgoing OkHttp request with the SDK's fixed headers and, once a session exists,
 * with the Authorization value. SessionManager writes that value through setAuthorization and
 * reads isAuthorized to decide whether a user is logged in, so this object holds the in-memory
 * copy of the login state.
 */
package com.evvemex.sdk;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

interface AuthInterceptor extends Interceptor {

    boolean isAuthorized();
    void setAuthorization(String authorization);

    final class AuthInterceptorImpl implements AuthInterceptor {

        private final String apiKey;
        private final LocaleProvider localeProvider;
        private final boolean traceEnabled;

        /**
         * Null means logged out, and no Authorization header is sent until it is set.
         */
        private String authorization;

        AuthInterceptorImpl(String apiKey, LocaleProvider localeProvider, boolean traceEnabled) {
            this.apiKey = apiKey;
            this.localeProvider = localeProvider;
            this.traceEnabled = traceEnabled;
        }

        @Override
        public void setAuthorization(String authorization) {
            this.authorization = authorization;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // addHeader appends, so a header already on the incoming request is kept and a second
            // value is added beside it.
            Request.Builder builder = chain.request().newBuilder()
                    .addHeader("EML-API-Key", apiKey)
                    .addHeader("Accept-Language", localeProvider.getLanguageTag())
                    .addHeader("Content-Language", localeProvider.getSdkLocale());

            if (authorization != null) {
                builder.addHeader("Authorization", authorization);
            }
            // Every method other than GET, including POST and DELETE, is sent with a JSON content
            // type.
            if (!"GET".equals(chain.request().method())) {
                builder.addHeader("Content-Type", "application/json");
            }
            if (traceEnabled) {
                builder.addHeader("Ocp-Apim-Trace",
                        String.valueOf(traceEnabled));
            }
            return chain.proceed(builder.build());
        }

        @Override
        public boolean isAuthorized() {
            return authorization != null;
        }
    }
}
