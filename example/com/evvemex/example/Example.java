/*
 * Runs an SDK session end to end against a local customer API server, with Robolectric as the
 * Android host, and prints each answer. The server's URL goes into the base URL system property
 * before the SDK is built, so every request reaches the local server. The login comes first, and
 * every later call and the card taken from getCurrentCards depend on it. Each Single is awaited by
 * pumping the main looper until it ends, so the calls run strictly in order. Last, the card
 * details screen is built from the intent the SDK started, and the run waits until its security
 * code field fills in.
 */
package com.evvemex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.evvemex.sdk.DipActivity;
import com.evvemex.sdk.EmlSdk;
import com.evvemex.sdk.R;
import com.evvemex.sdk.entity.AccountDetailsEntity;
import com.evvemex.sdk.entity.AccountSummaryEntity;
import com.evvemex.sdk.entity.CardEntity;
import com.evvemex.sdk.entity.ConfigEntity;
import com.evvemex.sdk.entity.TransactionEntity;

import customerapi.CustomerApiServer;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does an app's part against the stand-in customer API server, with Robolectric as the Android host,
 * and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // Only warnings and worse from the mock web server's logger reach the output, which keeps
        // the printed lines readable.
        Logger.getLogger("okhttp3.mockwebserver").setLevel(Level.WARNING);
        CustomerApiServer server = new CustomerApiServer();
        // ApiConfig.Impl.getBaseUrl returns this property for every environment, so the URL that
        // start() returns replaces the production, beta and pre-production URLs.
        System.setProperty("com.evvemex.sdk.baseUrl", server.start());

        EmlSdk sdk = new EmlSdk.Builder(RuntimeEnvironment.getApplication())
                .subscriptionKey(CustomerApiServer.SUBSCRIPTION_KEY)
                .applicationKey(CustomerApiServer.APPLICATION_KEY_ID, CustomerApiServer.APPLICATION_KEY)
                .build();
        System.out.println("SDK " + sdk.getIdentifier() + " " + sdk.getVersion());

        int cards = await(sdk.login("alice", "password1", false)).getCards().size();
        System.out.println("Signed in as " + sdk.getCurrentUsername() + " with " + cards + " cards");

        ConfigEntity config = await(sdk.getConfig());
        System.out.println("Config: " + config.getSupportTitle() + ", terms version " + config.getTermsVersion()
                + ", new terms: " + await(sdk.isNewTerms()));

        // The session must hold at least one card, or get(0) throws IndexOutOfBoundsException.
        CardEntity card = sdk.getCurrentCards().get(0);
        AccountSummaryEntity summary = await(sdk.getAccountSummary(card));
        System.out.println("Card " + summary.getCardNumber() + ": balance " + summary.getBalance().getAmount() + " "
                + summary.getBalance().getCode() + ", status " + summary.getStatus());

        AccountDetailsEntity details = await(sdk.getAccountDetails(card, true, true));
        System.out.println("Name on card: " + details.getAccount().getNameOnCard() + ", email "
                + details.getClient().getEmailAddress() + ", free text " + details.getAccount().getFreeText().getText1());

        for (TransactionEntity transaction : await(sdk.getTransactionHistory(card, 0, 10)).getTransactions()) {
            System.out.println("  " + transaction.getDate() + "  " + transaction.getDescription() + "  "
                    + transaction.getBaseAmount().getAmount());
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the activity the SDK starts but does not launch it, so the next
        // started intent is taken from the shadow and DipActivity is built from it by hand.
        sdk.showCardNotPresentDetails(card, activity, null, null);
        DipActivity screen = Robolectric.buildActivity(DipActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        TextView number = screen.findViewById(R.id.cardNumberValue);
        TextView expiry = screen.findViewById(R.id.expiryValue);
        TextView securityCode = screen.findViewById(R.id.securityCodeValue);
        // The security code arrives after the screen is set up, so the looper is pumped until the
        // field has text.
        idleUntil(() -> securityCode.getText().length() > 0);
        System.out.println("Card details screen: " + number.getText() + "  expires " + expiry.getText()
                + "  CVV " + securityCode.getText());

        server.stop();
    }

    /** Answers are observed on the main thread: let its looper run until the answer is there. */
    private static <T> T await(Single<T> single) {
        // test() subscribes at once and records every signal the Single sends.
        TestObserver<T> observer = single.test();
        // isTerminated turns true after either a success or an error.
        idleUntil(observer::isTerminated);
        // A failed Single throws an AssertionError here instead of returning a value.
        return observer.assertNoErrors().values().get(0);
    }

    private static void idleUntil(BooleanSupplier condition) {
        // The loop has no time limit, so a condition that never holds keeps it running.
        while (!condition.getAsBoolean()) {
            // Running the main looper's queued tasks delivers the results that observeOn posted
            // there, and the short sleep gives background threads time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes an unchecked exception, so callers need not declare it.
                throw new IllegalStateException(e);
            }
        }
    }
}
