/*
 * Supplies the two language values the request headers carry: the device's locale list and an SDK
 * locale read from app resources.
 */
package com.evvemex.sdk;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

interface LocaleProvider {

    String getLanguageTag();
    String getSdkLocale();

    final class LocaleProviderImpl implements LocaleProvider {

        private final Context context;

        LocaleProviderImpl(Context context) {
            this.context = context;
        }
        @Override
        public String getLanguageTag() {
            // Joins the configured locales in preference order into one comma-separated tag list,
            // such as en-AU,fr-FR.
            return ConfigurationCompat
                    .getLocales(this.context.getResources().getConfiguration())
                    .toLanguageTags();
        }

        @Override
        public String getSdkLocale() {
            return this.context.getString(R.string.emlSdkLocale);
        }
    }
}
