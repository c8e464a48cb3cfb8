// Stand-in for Google Pay's TapAndPay (not served by any registry), with the wallet held in memory.
// activeWalletId is null until a wallet is created; pushed cards are kept in tokens under a new id.
// The wallet's own screens (create the wallet, push a card) are started for a result: the intent carries
// what the screen would answer, and whoever plays the person on it returns that result.
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenStatus;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TapAndPay {
    public static final Object TAP_AND_PAY_API = new Object();
    public static final TapAndPay TapAndPay = new TapAndPay();

    public volatile String activeWalletId;
    public final Map<String, PushTokenizeRequest> tokens = new ConcurrentHashMap<>();
    private DataChangedListener dataChangedListener;

    public interface DataChangedListener {
        void onDataChanged();
    }

    public static class GetActiveWalletIdResult {
        private final Status status;
        private final String activeWalletId;

        GetActiveWalletIdResult(Status status, String activeWalletId) {
            this.status = status;
            this.activeWalletId = activeWalletId;
        }

        public Status getStatus() {
            return status;
        }

        public String getActiveWalletId() {
            return activeWalletId;
        }
    }

    public static class GetStableHardwareIdResult {
        private final String stableHardwareId;

        GetStableHardwareIdResult(String stableHardwareId) {
            this.stableHardwareId = stableHardwareId;
        }

        public String getStableHardwareId() {
            return stableHardwareId;
        }
    }

    public static class GetTokenStatusResult {
        private final Status status;
        private final TokenStatus tokenStatus;

        GetTokenStatusResult(Status status, TokenStatus tokenStatus) {
            this.status = status;
            this.tokenStatus = tokenStatus;
        }

        public Status getStatus() {
            return status;
        }

        public TokenStatus getTokenStatus() {
            return tokenStatus;
        }
    }

    public PendingResult<GetActiveWalletIdResult> getActiveWalletId(GoogleApiClient client) {
        String walletId = activeWalletId;
        return new PendingResult<>(new GetActiveWalletIdResult(new Status(walletId == null ? 15002 : 0), walletId));
    }

    public PendingResult<GetStableHardwareIdResult> getStableHardwareId(GoogleApiClient client) {
        return new PendingResult<>(new GetStableHardwareIdResult("hardware-" + activeWalletId));
    }

    /**
     * The stub ignores tokenServiceProvider and finds a token by its id alone.
     */
    public PendingResult<GetTokenStatusResult> getTokenStatus(GoogleApiClient client, int tokenServiceProvider,
                                                              String issuerTokenId) {
        boolean found = tokens.containsKey(issuerTokenId);
        return new PendingResult<>(new GetTokenStatusResult(new Status(found ? 0 : 15003),
                found ? new TokenStatus(5, true) : null));
    }

    public void createWallet(GoogleApiClient client, Activity activity, int requestCode) {
        // The wallet id is set before the screen answers, whereas in Google Pay a wallet exists
        // only after the person completes it.
        activeWalletId = UUID.randomUUID().toString();
        activity.startActivityForResult(new Intent("com.google.android.gms.tapandpay.CREATE_WALLET"), requestCode);
    }

    public void pushTokenize(GoogleApiClient client, Activity activity, PushTokenizeRequest request, int requestCode) {
        // The stub makes up the token id and stores the request before any result comes back.
        String issuerTokenId = UUID.randomUUID().toString();
        tokens.put(issuerTokenId, request);
        activity.startActivityForResult(new Intent("com.google.android.gms.tapandpay.PUSH_TOKENIZE")
                .putExtra("extra_issuer_token_id", issuerTokenId), requestCode);
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged();
        }
    }

    public void registerDataChangedListener(GoogleApiClient client, DataChangedListener listener) {
        dataChangedListener = listener;
    }
}
