/*
 * Screen with no content of its own that runs one Google Play services step per launch and hands
 * the result to the GooglePayWallet. The static factories build the intent, and its extras choose
 * the step in onCreate: push a token, start an IntentSender resolution, show a Play services error
 * dialog, or, with no extras, create a wallet. Each outcome comes back through onActivityResult,
 * which passes it to the wallet and finishes the screen. initDependencies must be called before
 * onCreate runs, since onCreate uses the wallet, logger and availability.
 */
package com.evvemex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.evvemex.sdk.model.TokenModel;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Screen with no content of its own that starts Google Play services' screens for a result
 * and hands the result to the wallet
 */
public class GoogleApiHelperActivity extends Activity {
    static final int REQUEST_ADD_CARD = 2;
    private static final int REQUEST_RESOLUTION = 5;

    private GooglePayWallet wallet;
    private SdkLogger logger;
    private GoogleApiAvailability availability;

    static Intent createIntentSenderIntent(Context context, IntentSender intentSender) {
        return new Intent(context, GoogleApiHelperActivity.class).putExtra("intentSender", intentSender);
    }

    static Intent createErrorIntent(Context context, int errorCode) {
        return new Intent(context, GoogleApiHelperActivity.class).putExtra("errorCode", errorCode);
    }

    static Intent createSetupIntent(Context context) {
        return new Intent(context, GoogleApiHelperActivity.class);
    }

    static Intent createAddCardIntent(Context context, TokenModel token) {
        return new Intent(context, GoogleApiHelperActivity.class).putExtra("token", token);
    }

    void initDependencies(GooglePayWallet wallet, SdkLogger logger, GoogleApiAvailability availability) {
        this.wallet = wallet;
        this.logger = logger;
        this.availability = availability;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the step was already started, so it is not started again; its result
        // still arrives through onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        TokenModel token = intent.getParcelableExtra("token");
        IntentSender intentSender = intent.getParcelableExtra("intentSender");
        // The token is checked first, so an intent carrying both a token and an IntentSender
        // pushes the token.
        if (token != null) {
            wallet.pushTokenize(this, token);
        } else if (intentSender != null) {
            try {
                startIntentSenderForResult(intentSender, REQUEST_RESOLUTION, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                logger.logException("Error starting resolution", e);
                // A sender that cannot start is reported as RESULT_FIRST_USER through the normal
                // result path, so the wallet still gets an answer and the screen finishes.
                onActivityResult(REQUEST_RESOLUTION, RESULT_FIRST_USER, null);
            }
        } else if (intent.hasExtra("errorCode")) {
            // showErrorDialogFragment returns false when it shows no dialog, and then the failure
            // goes on as RESULT_FIRST_USER; a cancelled dialog reports RESULT_CANCELED.
            if (!availability.showErrorDialogFragment(this, intent.getIntExtra("errorCode", 0), REQUEST_RESOLUTION,
                    dialog -> onActivityResult(REQUEST_RESOLUTION, RESULT_CANCELED, null))) {
                onActivityResult(REQUEST_RESOLUTION, RESULT_FIRST_USER, null);
            }
        } else {
            wallet.createWallet(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_CARD) {
            // The token is read again from the launch intent, because the screen keeps no field
            // for it.
            wallet.onAddCardResult(resultCode, data, getIntent().getParcelableExtra("token"));
        } else {
            // Every request code other than REQUEST_ADD_CARD, including REQUEST_RESOLUTION, goes
            // to the resolution handler.
            wallet.onResolutionResult(resultCode);
        }
        // Finishing after every result makes each launch handle exactly one step.
        finish();
    }
}
