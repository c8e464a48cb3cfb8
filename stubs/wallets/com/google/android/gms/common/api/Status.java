// Stand-in for Google Play services' Status (not served by any registry): the status of a wallet call.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public String getStatusMessage() {
        return null;
    }

    public PendingIntent getResolution() {
        return null;
    }
}
