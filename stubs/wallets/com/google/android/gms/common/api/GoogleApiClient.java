// Stand-in for Google Play services' GoogleApiClient (not served by any registry). It connects at once, or fails
// with connectionErrorCode where a test set one (1 missing, 2 update required, 3 disabled, 16 API unavailable).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public static volatile int connectionErrorCode;

    private ConnectionCallbacks connectionCallbacks;
    private OnConnectionFailedListener connectionFailedListener;
    private boolean connected;

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        connectionCallbacks = callbacks;
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        connectionFailedListener = listener;
    }

    /**
     * The callback runs before connect returns, unlike Google Play services, where connect returns
     * at once and the callback comes later.
     */
    public void connect() {
        int errorCode = connectionErrorCode;
        connected = errorCode == 0;
        if (connected) {
            connectionCallbacks.onConnected(null);
        } else {
            connectionFailedListener.onConnectionFailed(new ConnectionResult(errorCode, null, null));
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Always false in this stub, since connect never leaves a connection in progress.
     */
    public boolean isConnecting() {
        return false;
    }
}
