/*
 * Writes SDK messages to Logcat under one tag. Errors and exceptions are always logged, while
 * debug messages appear only when debugging was enabled at construction.
 */
package com.evvemex.sdk;

import android.util.Log;

class SdkLogger {

    private final boolean debugEnabled;

    SdkLogger(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void logError(String message) {
        Log.e("EML_SDK", message);
    }

    public void logDebug(String message) {
        if (debugEnabled) {
            Log.d("EML_SDK", message);
        }

}

    public void logException(String message, Throwable t) {
        Log.e("EML_SDK", message, t);
    }
}
