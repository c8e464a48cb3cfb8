// Stand-in for Google Play services' GoogleApiAvailability (not served by any registry). Resolving an error
// starts the screen that would fix it (install, update or enable Google Play services) for a result; the
// person on that screen fixes it, so the next connection succeeds.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case 1:
                return "SERVICE_MISSING";
            case 2:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3:
                return "SERVICE_DISABLED";
            case 16:
                return "API_UNAVAILABLE";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }

    // Shows no dialog: the screen that fixes the error starts at once, and backing out of it answers RESULT_CANCELED,
    // so cancelListener is never called. Errors that no screen fixes show nothing and answer false.
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        if (errorCode < 1 || errorCode > 3) {
            return false;
        }
        // Clears the stub client's error so the next connection succeeds; Play services itself
        // only shows a dialog.
        GoogleApiClient.connectionErrorCode = 0;
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.google.android.gms")), requestCode);
        return true;
    }
}
