/*
 * Before each test this starts a fresh CustomerApiServer, points the SDK at it through the
 * com.evvemex.sdk.baseUrl system property and resets the static state of the wallet classes. Tests
 * build an EmlSdk through builder() or signedIn() and check its Rx results with get, complete,
 * error or showing. All of these wait through idleUntil, which idles the main looper so that
 * callbacks posted there run. started() turns an activity launch that the app asked for into a
 * running activity.
 */
package com.evvemex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evvemex.sdk.entity.CardEntity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tapandpay.TapAndPay;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.card.CardManager;

import customerapi.CustomerApiServer;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in server and wallets for each test, and waits for answers while the main looper runs. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected CustomerApiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new CustomerApiServer();
        // This is set before the test builds any EmlSdk; start() gives the base URL of this run's
        // server.
        System.setProperty("com.evvemex.sdk.baseUrl", server.start());
        app = RuntimeEnvironment.getApplication();
        // The wallet classes keep these values in statics, which outlive a single test, so each
        // one is put back to its starting value here.
        TapAndPay.TapAndPay.activeWalletId = "google-wallet";
        TapAndPay.TapAndPay.tokens.clear();
        GoogleApiClient.connectionErrorCode = 0;
        SamsungPay.status = 2;
        SamsungPay.errorReason = 0;
        CardManager.cards.clear();
        CardManager.addCardErrorCode = 0;
        CardManager.addCardErrorReason = 0;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    EmlSdk.Builder builder() {
        return new EmlSdk.Builder(app).subscriptionKey(CustomerApiServer.SUBSCRIPTION_KEY)
                .applicationKey(CustomerApiServer.APPLICATION_KEY_ID, CustomerApiServer.APPLICATION_KEY)
                .samsungServiceId("stand-in-service");
    }

    EmlSdk signedIn() {
        EmlSdk sdk = builder().build();
        get(sdk.login("alice", "password1", false));
        return sdk;
    }

    static CardEntity card(EmlSdk sdk, String externalAccountId) {
        for (CardEntity card : sdk.getCurrentCards()) {
            if (card.getExternalAccountId().equals(externalAccountId)) {
                return card;
            }
        }
        // An id that is not among the current cards fails the test instead of returning null.
        throw new AssertionError("no card " + externalAccountId);
    }

    static Activity appActivity() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity that the app activity was asked to start, as the host would start it. */
    static <A extends Activity> A started(Activity from, Class<A> type) {
        // Takes the next started intent from the shadow's queue, so a second call sees the launch
        // after this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idleUntil(BooleanSupplier condition) {
        // Polls for up to 10 seconds of wall time; between checks it runs due main-looper tasks
        // and sleeps 5 ms so other threads can post results.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T> TestObserver<T> await(TestObserver<T> observer) {
        idleUntil(observer::isTerminated);
        return observer;
    }

    static <T> T get(Single<T> single) {
        // assertNoErrors runs first, so a failed Single reports its own error instead of an index
        // error from get(0).
        return await(single.test()).assertNoErrors().values().get(0);
    }

    static void complete(Completable completable) {
        await(completable.test()).assertNoErrors().assertComplete();
    }

    static Throwable error(Single<?> single) {
        // If the Single succeeds instead, errors().get(0) throws IndexOutOfBoundsException.
        return await(single.test()).errors().get(0);
    }

    static Throwable error(Completable completable) {
        return await(completable.test()).errors().get(0);
    }

    static Throwable error(Observable<?> observable) {
        return await(observable.test()).errors().get(0);
    }

    /** Observes a wallet status until it shows that value. */
    static TestObserver<Integer> showing(Observable<Integer> status, int value) {
        // One subscription keeps every value in values(), so this returns once value has appeared,
        // even if later values followed it.
        TestObserver<Integer> observer = status.test();
        idleUntil(() -> observer.values().contains(value));
        return observer;
    }
}
