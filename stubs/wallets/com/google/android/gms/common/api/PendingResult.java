// Stand-in for Google Play services' PendingResult (not served by any registry): the result is known at once.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Calls back at once, unlike Play services, which delivers the result later.
     */
    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
