/*
 * Supplies the SDK's HTTP settings through the nested Impl class, which returns fixed values
 * except where the base URL system property is set.
 */
package com.evvemex.sdk;

/**
 * API settings: base URL per environment, date format and timeouts.
 * The system property "com.evvemex.sdk.baseUrl" replaces the base URL of every environment.
 */
interface ApiConfig {

    String getBaseUrl(int environment);
    String getDateFormat();
    long getConnectTimeout();
    long getReadTimeout();
    int getApiVersion();

    final class Impl implements ApiConfig {

        @Override
        public String getBaseUrl(int environment) {
            // The property is read on every call, so setting or clearing it changes the next
            // result, and when set it wins over every environment.
            String baseUrl = System.getProperty("com.evvemex.sdk.baseUrl");
            if (baseUrl != null) {
                return baseUrl;
            }
            switch (environment) {
                case EmlSdk.ENV_PRE_PRODUCTION:
                    return "https://api-preprod.evvemex.com/customer/";
                case EmlSdk.ENV_BETA:
                    return "https://api-beta.evvemex.com/customer/";
                // Any environment other than pre-production and beta, including an unknown number,
                // gets the production URL.
                default:
                    return "https://api.evvemex.com/customer/";
            }
        }

        @Override
        public String getDateFormat() {
            // The pattern has no time zone or fractional seconds.
            return "yyyy-MM-dd'T'HH:mm:ss";
        }

        @Override
        public long getConnectTimeout() {
            return 30000;
        }

        @Override
        public long getReadTimeout() {
            return 30000;
        }

        @Override
        public int getApiVersion() {
            return 2;
        }
    }
}
