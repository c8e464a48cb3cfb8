package com.evvemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.view.View;

import com.evvemex.sdk.entity.CardEntity;
import com.evvemex.sdk.exception.EmlApiException;
import com.evvemex.sdk.exception.EmlPayException;
import com.evvemex.sdk.exception.EmlPinUnauthorizedException;
import com.evvemex.sdk.util.CryptoHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tapandpay.TapAndPay;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.card.CardManager;

import customerapi.CustomerApiServer;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.security.SecureRandom;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends SdkTest {

    @Test
    public void errorHandlerReadsErrorBodiesAndEndsTheSessionOn401() {
        Gson gson = new Gson();
        AuthInterceptor auth = new AuthInterceptor.AuthInterceptorImpl("key", new LocaleProvider.LocaleProviderImpl(app),
                false);
        SessionManager session = new SessionManager.SessionManagerImpl(auth, new SessionStore.SessionStoreImpl(app),
                new Cache(app.getCacheDir(), 1024), new SdkLogger(false), gson);
        ErrorHandler handler = new ErrorHandler.ErrorHandlerImpl(gson, session);
        MediaType json = MediaType.get("application/json");
        session.saveAuthToken("alice", "token", null, true);

        handler.handleErrorResponse(Response.success("fine"));
        EmlApiException refresh = assertThrows(EmlApiException.class, () -> handler.handleErrorResponse(Response.error(
                401, ResponseBody.create(json, "{error: {code: 'expired', description: 'Expired'}, refreshAuth: true}"))));
        assertEquals("expired", refresh.getErrorCode());
        assertEquals("Expired", refresh.getDescription());
        assertTrue(session.isLoggedIn());

        EmlApiException unreadable = assertThrows(EmlApiException.class, () -> handler.handleErrorResponse(
                Response.error(500, ResponseBody.create(json, "<html>down</html>"))));
        assertEquals(500, unreadable.getStatusCode());
        assertNull(unreadable.getErrorCode());
        EmlApiException noError = assertThrows(EmlApiException.class, () -> handler.handleErrorResponse(
                Response.error(400, ResponseBody.create(json, "{}"))));
        assertEquals(400, noError.getStatusCode());
        assertTrue(session.isLoggedIn());

        assertThrows(EmlApiException.class, () -> handler.handleErrorResponse(Response.error(401,
                ResponseBody.create(json, "{error: {code: 'expired', description: 'Expired'}}"))));
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void sessionIsKeptOnlyWithRememberMeAndAnotherUserClearsTheOldOnesData() {
        EmlSdk sdk = signedIn();
        complete(sdk.acceptTerms());
        assertFalse(builder().build().isLoggedIn());
        assertEquals("alice", new SessionStore.SessionStoreImpl(app).getUsername());

        get(sdk.login("alice", "password1", true));
        assertFalse(get(sdk.isNewTerms()));
        get(sdk.redeemGiftCard("6000111122223333", "4321", "secret"));
        assertEquals("6000111122223333", sdk.getCurrentUsername());
        assertTrue(get(sdk.isNewTerms()));
    }

    @Test
    public void dipNeedsAKnownPayloadVersionAndTheRightKey() throws IOException {
        EmlSdk wrongKey = builder().applicationKey(CustomerApiServer.APPLICATION_KEY_ID, "ff".repeat(32)).build();
        get(wrongKey.login("alice", "password1", false));
        Activity activity = appActivity();
        wrongKey.showCardNotPresentDetails(card(wrongKey, "EA100"), activity, null, null);
        DipActivity dip = started(activity, DipActivity.class);
        idleUntil(() -> dip.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dip.findViewById(R.id.cardContainer).getVisibility());

        MockWebServer web = new MockWebServer();
        byte[] payload = new byte[49];
        payload[0] = 2;
        web.enqueue(new MockResponse().setBody("{\"dip\": \"" + Base64.encodeToString(payload, Base64.NO_WRAP) + "\"}"));
        CardApi api = new Retrofit.Builder().baseUrl(web.url("/")).addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(CardApi.class);
        DipManager manager = new DipManager.DipManagerImpl(app, api, Schedulers.trampoline(), Schedulers.trampoline(),
                response -> { }, new SdkLogger(false), "id", "00", new SecureRandom());
        Throwable version = manager.getAccountDip("C1", "EA100", "au").test().errors().get(0);
        assertEquals("DIP payload version 2is not supported", version.getMessage());
        web.shutdown();
    }

    @Test
    public void walletStatusComesFromTheServersReferencesThatTheWalletHolds() {
        addReference("EA100", "google", "held");
        addReference("EA100", "samsung", "held");
        addReference("EA200", "google", "gone");
        TapAndPay.TapAndPay.tokens.put("held", new com.google.android.gms.tapandpay.issuer.PushTokenizeRequest());
        EmlSdk sdk = signedIn();
        assertThrows(IllegalStateException.class, () -> sdk.addCardToWallet(card(sdk, "EA100"), EmlSdk.PAY_GOOGLE,
                "name").blockingAwait());

        showing(sdk.getWalletStatus(card(sdk, "EA100"), EmlSdk.PAY_GOOGLE), EmlSdk.STATUS_ADDED);
        showing(sdk.getWalletStatus(card(sdk, "EA200"), EmlSdk.PAY_GOOGLE), EmlSdk.STATUS_AVAILABLE);
        TestObserver<Integer> otherWallet = showing(sdk.getWalletStatus(card(sdk, "EA100"), EmlSdk.PAY_SAMSUNG),
                EmlSdk.STATUS_AVAILABLE);
        assertFalse(otherWallet.values().contains(EmlSdk.STATUS_ADDED));
    }

    @Test
    public void googleConnectionErrorsCarryTheirResolution() {
        GoogleApiClient.connectionErrorCode = 16;
        EmlSdk sdk = signedIn();
        CardEntity card = card(sdk, "EA100");
        showing(sdk.getWalletStatus(card, EmlSdk.PAY_GOOGLE), EmlSdk.STATUS_UNAVAILABLE).dispose();

        int[][] errors = {{1, R.string.emlSdkErrorGoogleInstall, R.string.emlSdkInstall},
                {3, R.string.emlSdkErrorGoogleEnable, R.string.emlSdkEnable},
                {2, R.string.emlSdkErrorGoogleUpdate, R.string.emlSdkUpdate},
                {9, R.string.emlSdkErrorGoogleUnknown, R.string.emlSdkDetails}};
        for (int[] error : errors) {
            GoogleApiClient.connectionErrorCode = error[0];
            EmlPayException e = (EmlPayException) error(sdk.getWalletStatus(card, EmlSdk.PAY_GOOGLE));
            assertEquals(EmlSdk.RESOLUTION_CUSTOM, e.getResolution());
            assertEquals(app.getString(error[1]), e.getMessage());
            assertEquals(app.getString(error[2]), e.getAction());
        }

        Activity activity = appActivity();
        TestObserver<Integer> unresolvable = sdk.resolveWalletError(card, EmlSdk.PAY_GOOGLE, EmlSdk.RESOLUTION_CUSTOM)
                .test();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(started(activity, GoogleApiHelperActivity.class).isFinishing());
        assertTrue(((EmlPayException) await(unresolvable).errors().get(0)).isProviderUnavailable());

        GoogleApiClient.connectionErrorCode = 2;
        error(sdk.getWalletStatus(card, EmlSdk.PAY_GOOGLE));
        TestObserver<Integer> updated = sdk.resolveWalletError(card, EmlSdk.PAY_GOOGLE, EmlSdk.RESOLUTION_CUSTOM).test();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        GoogleApiHelperActivity helper = started(activity, GoogleApiHelperActivity.class);
        shadowOf(helper).receiveResult(shadowOf(helper).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                null);
        idleUntil(() -> updated.values().contains(EmlSdk.STATUS_AVAILABLE));
    }

    @Test
    public void samsungErrorCodesBecomeTheirMessages() {
        SamsungPay.status = 0;
        EmlSdk sdk = signedIn();
        CardEntity card = card(sdk, "EA100");
        showing(sdk.getWalletStatus(card, EmlSdk.PAY_SAMSUNG), EmlSdk.STATUS_UNAVAILABLE).dispose();
        SamsungPay.status = 1;
        SamsungPay.errorReason = -1;
        assertTrue(((EmlPayException) error(sdk.getWalletStatus(card, EmlSdk.PAY_SAMSUNG)))
                .isProviderUnavailable());
        SamsungPay.errorReason = -357;
        EmlPayException update = (EmlPayException) error(sdk.getWalletStatus(card, EmlSdk.PAY_SAMSUNG));
        assertEquals(EmlSdk.RESOLUTION_UPDATE_WALLET, update.getResolution());
        assertTrue(error(sdk.resolveWalletError(card, EmlSdk.PAY_SAMSUNG, EmlSdk.RESOLUTION_UPDATE_WALLET))
                instanceof EmlPayException);
        TestObserver<Integer> status = showing(sdk.getWalletStatus(card, EmlSdk.PAY_SAMSUNG), EmlSdk.STATUS_AVAILABLE);
        assertTrue(error(sdk.payWithWallet(card, EmlSdk.PAY_SAMSUNG)) instanceof IllegalStateException);

        CardManager.addCardErrorCode = -1;
        CardManager.addCardErrorReason = -506;
        complete(sdk.addCardToWallet(card, EmlSdk.PAY_SAMSUNG, null));
        await(status).assertError(e -> e.getMessage().equals(app.getString(R.string.emlSdkErrorSamsungMaxCards)));

        CardManager.addCardErrorCode = -21;
        showing(sdk.getWalletStatus(card, EmlSdk.PAY_SAMSUNG), EmlSdk.STATUS_AVAILABLE).dispose();
        complete(sdk.addCardToWallet(card, EmlSdk.PAY_SAMSUNG, null));
        assertTrue(error(sdk.getWalletStatus(card, EmlSdk.PAY_SAMSUNG)) instanceof IOException);
    }

    @Test
    public void pinScreenEndsAsUnauthorizedWhenTheSessionIsGone() {
        EmlSdk sdk = signedIn();
        Activity activity = appActivity();
        server.tokens.clear();
        TestObserver<Void> pin = sdk.showUpdatePin(card(sdk, "EA100"), activity, null).test();
        ActivityController<PinActivity> screen = Robolectric.buildActivity(PinActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        idleUntil(screen.get()::isFinishing);
        screen.pause().stop().destroy();
        await(pin).assertError(EmlPinUnauthorizedException.class);
        assertFalse(sdk.isLoggedIn());
    }

    @Test
    public void pinCertificatesOfBothEnvironmentsLoad() throws Exception {
        for (int certificate : new int[]{R.raw.pin_management_public, R.raw.pin_management_public_beta}) {
            assertEquals("RSA", CryptoHelper.loadCertificate(app.getResources(), certificate).getPublicKey()
                    .getAlgorithm());
        }
    }

    private void addReference(String externalAccountId, String wallet, String reference) {
        JsonObject model = new JsonObject();
        model.addProperty("tokenUniqueReference", reference);
        model.addProperty("wallet", wallet);
        server.accounts.get(externalAccountId).walletReferences.add(model);
    }
}
