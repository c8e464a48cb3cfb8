package com.evvemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.evvemex.sdk.entity.AccountDetailsEntity;
import com.evvemex.sdk.entity.CardEntity;
import com.evvemex.sdk.entity.GiftCardClaimEntity;
import com.evvemex.sdk.entity.ResetPasswordEntity;
import com.evvemex.sdk.entity.TransactionsEntity;
import com.evvemex.sdk.exception.EmlApiException;
import com.evvemex.sdk.exception.EmlPayException;
import com.evvemex.sdk.exception.EmlPinCancelledException;
import com.evvemex.sdk.model.CardDisplayModel;
import com.evvemex.sdk.model.DisplayModel;
import com.evvemex.sdk.util.AnimationHelper;
import com.evvemex.sdk.view.EmlRoundedImageView;
import com.google.android.gms.tapandpay.TapAndPay;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.card.CardManager;

import io.reactivex.observers.TestObserver;

import java.text.SimpleDateFormat;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import customerapi.CustomerApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** One test a job of the SDK, as an app calls it. */
public class JobsTest extends SdkTest {

    @Test
    public void buildsTheSdk() {
        EmlSdk sdk = builder().build();
        assertEquals("2.1.4", sdk.getVersion());
        assertEquals("com.evvemex.sdk", sdk.getIdentifier());
        assertEquals(2, sdk.getApiVersion());
        assertTrue(sdk instanceof EmlSdkClient);
        assertThrows(IllegalArgumentException.class, () -> new EmlSdk.Builder(app).build());
    }

    @Test
    public void signsInAndOut() {
        EmlSdk sdk = builder().build();
        assertEquals(2, get(sdk.login("alice", "password1", true)).getCards().size());
        assertTrue(sdk.isLoggedIn());
        assertEquals("alice", sdk.getCurrentUsername());
        assertEquals(1, server.devices.size());

        EmlSdk again = builder().build();
        assertTrue(again.isLoggedIn());
        assertEquals(sdk.getCurrentCards(), again.getCurrentCards());

        complete(again.logout());
        assertFalse(again.isLoggedIn());
        assertTrue(server.devices.isEmpty());
        EmlApiException wrong = (EmlApiException) error(again.login("alice", "wrong", true));
        assertEquals(401, wrong.getStatusCode());
        assertEquals("invalid_credentials", wrong.getErrorCode());
    }

    @Test
    public void usesATokenFromElsewhere() throws Exception {
        String login = new OkHttpClient().newCall(new Request.Builder()
                .url(System.getProperty("com.evvemex.sdk.baseUrl") + "login")
                .header("EML-API-Key", CustomerApiServer.SUBSCRIPTION_KEY)
                .post(RequestBody.create(MediaType.get("application/json"), "{username: 'alice', password: 'password1'}"))
                .build()).execute().body().string();
        String token = login.replaceAll(".*\"accessToken\":\"([^\"]+)\".*", "$1");

        EmlSdk sdk = builder().build();
        complete(sdk.setAuthenticationToken(token, "alice"));
        assertEquals("alice", sdk.getCurrentUsername());
        assertEquals(1, server.devices.size());
        CardEntity card = new com.evvemex.sdk.model.CardModel("C1", null, "EA100", "au");
        assertEquals(125.5, get(sdk.getAccountSummary(card)).getBalance().getAmount(), 0);
    }

    @Test
    public void readsConfigurationAndAcceptsTerms() {
        EmlSdk sdk = signedIn();
        assertEquals("Card support", get(sdk.getConfig()).getSupportTitle());
        assertTrue(get(sdk.isNewTerms()));
        complete(sdk.acceptTerms());
        assertFalse(get(sdk.isNewTerms()));
        assertFalse(get(sdk.isUpdateRequired()));
        server.config.addProperty("minApiVersion", 3);
        assertTrue(get(sdk.isUpdateRequired()));
    }

    @Test
    public void showsAccountSummaryAndDetails() {
        EmlSdk sdk = signedIn();
        CardEntity card = card(sdk, "EA100");
        assertEquals(2, get(sdk.getAccountSummary(card)).getStatus());
        AccountDetailsEntity withClient = get(sdk.getAccountDetails(card, true, false));
        assertEquals("Alice", withClient.getClient().getFirstName());
        assertEquals("Sydney", withClient.getClient().getAddress().getSuburb());
        assertNull(withClient.getAccount().getFreeText());
        AccountDetailsEntity withFreeText = get(sdk.getAccountDetails(card, false, true));
        assertNull(withFreeText.getClient());
        assertEquals("Gold", withFreeText.getAccount().getFreeText().getText1());
        assertEquals(7, withFreeText.getAccount().getFreeText().getInt1());
    }

    @Test
    public void pagesTransactionHistoryWithinDates() throws Exception {
        EmlSdk sdk = signedIn();
        CardEntity card = card(sdk, "EA100");
        TransactionsEntity page = get(sdk.getTransactionHistory(card, 1, 2));
        assertEquals(5, page.getTotalCount());
        assertEquals(2, page.getResultCount());
        assertEquals(1, page.getResultOffset());
        assertEquals("Cinema", page.getTransactions().get(0).getDescription());
        assertEquals("Top up", page.getTransactions().get(1).getDescription());

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        TransactionsEntity within = get(sdk.getTransactionHistory(card, 0, 10,
                format.parse("2026-02-01"), format.parse("2026-03-31")));
        assertEquals(3, within.getTotalCount());
        assertEquals("Groceries", within.getTransactions().get(2).getDescription());
        assertEquals(-62.2, within.getTransactions().get(2).getBaseAmount().getAmount(), 0);
    }

    @Test
    public void redeemsAGiftCard() {
        EmlSdk sdk = builder().build();
        GiftCardClaimEntity first = get(sdk.redeemGiftCard("6000111122223333", "4321", null));
        assertTrue(first.isPasswordRequired());
        assertEquals("EA300", first.getCurrent().getExternalAccountId());
        assertFalse(sdk.isLoggedIn());

        GiftCardClaimEntity claimed = get(sdk.redeemGiftCard("6000111122223333", "4321", "secret"));
        assertFalse(claimed.isPasswordRequired());
        assertTrue(sdk.isLoggedIn());
        assertEquals(50, get(sdk.getAccountSummary(card(sdk, "EA300"))).getBalance().getAmount(), 0);
    }

    @Test
    public void resetsThePassword() {
        EmlSdk sdk = builder().build();
        assertTrue(get(sdk.resetPassword("alice", null, null)).isCodeRequired());
        String code = server.sms.get("+61400000001");
        ResetPasswordEntity codeChecked = get(sdk.resetPassword("alice", code, null));
        assertTrue(codeChecked.isPasswordRequired());
        assertFalse(sdk.isLoggedIn());

        get(sdk.resetPassword("alice", code, "password2"));
        assertTrue(sdk.isLoggedIn());
        assertEquals("password2", server.users.get("alice").password);
    }

    @Test
    public void activatesAndDeactivatesCards() {
        EmlSdk sdk = signedIn();
        CardEntity card = card(sdk, "EA200");
        EmlApiException wrongCode = (EmlApiException) error(sdk.activate(card, "1234"));
        assertEquals(400, wrongCode.getStatusCode());
        assertEquals(1, get(sdk.getAccountSummary(card)).getStatus());

        complete(sdk.activate(card, "5678"));
        assertEquals(2, get(sdk.getAccountSummary(card)).getStatus());
        complete(sdk.deactivate(card, 31));
        assertEquals(31, get(sdk.getAccountSummary(card)).getStatus());
        complete(sdk.activatePlastic(card, "5678"));
        assertTrue(get(sdk.getAccountSummary(card)).isPlasticEnabled());
        assertEquals(2, server.accounts.get("EA200").status);
    }

    @Test
    public void turnsServerErrorsIntoApiExceptions() {
        EmlSdk sdk = signedIn();
        CardEntity card = new com.evvemex.sdk.model.CardModel("C9", null, "EA999", "au");
        EmlApiException notFound = (EmlApiException) error(sdk.getAccountSummary(card));
        assertEquals(404, notFound.getStatusCode());
        assertEquals("account_not_found", notFound.getErrorCode());
        assertEquals("No such account", notFound.getDescription());
        assertTrue(sdk.isLoggedIn());

        server.tokens.clear();
        assertTrue(((EmlApiException) error(sdk.getAccountSummary(card(sdk, "EA100")))).isUnauthorized());
        assertFalse(sdk.isLoggedIn());
    }

    @Test
    public void showsTheCardsDetails() {
        EmlSdk sdk = signedIn();
        Activity activity = appActivity();
        sdk.showCardNotPresentDetails(card(sdk, "EA100"), activity, null, null);
        ActivityController<DipActivity> screen = startedController(activity, DipActivity.class);
        DipActivity au = screen.get();
        idleUntil(() -> text(au, R.id.securityCodeValue).length() > 0);
        assertEquals("5123 4500 0000 1234", text(au, R.id.cardNumberValue));
        assertEquals("08/28", text(au, R.id.expiryValue));
        assertEquals("321", text(au, R.id.securityCodeValue));
        AnimationHelper.fadeIn(au.findViewById(R.id.flipIcon));
        AnimationHelper.fadeIn(au.findViewById(R.id.onCardDetailsContainer));
        screen.pause().stop().destroy();

        sdk.showCardNotPresentDetails(card(sdk, "EA200"), activity, null, null);
        DipActivity web = started(activity, DipActivity.class);
        idleUntil(() -> web.findViewById(R.id.cardBackContainer).getVisibility() == View.VISIBLE);
        assertEquals("https://cards.evvemex.com/card/EA200",
                shadowOf((WebView) web.findViewById(R.id.cardWebView)).getLastLoadedUrl());
        assertEquals("https://cards.evvemex.com/terms", text(web, R.id.termsUrl));
        assertEquals("Call 1800 000 000 if lost", text(web, R.id.cardBackText));

        server.applicationKeys.clear();
        sdk.showCardNotPresentDetails(card(sdk, "EA100"), activity, null, null);
        DipActivity failed = started(activity, DipActivity.class);
        idleUntil(() -> failed.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.emlSdkErrorDipDecryption), text(failed, R.id.errorView));
    }

    @Test
    public void changesThePin() {
        EmlSdk sdk = signedIn();
        Activity activity = appActivity();
        TestObserver<Void> changed = sdk.showUpdatePin(card(sdk, "EA100"), activity, null).test();
        ActivityController<PinActivity> screen = startedController(activity, PinActivity.class);
        PinActivity pin = screen.get();
        idleUntil(() -> pin.findViewById(R.id.sendButton).getVisibility() == View.VISIBLE);
        assertEquals("A code will be sent to +61400000001", text(pin, R.id.messageView));
        pin.findViewById(R.id.sendButton).performClick();
        idleUntil(() -> pin.findViewById(R.id.codeButton).getVisibility() == View.VISIBLE);

        String code = server.sms.get("+61400000001");
        EditText codeInput = pin.findViewById(R.id.codeInput);
        codeInput.setText(code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        pin.findViewById(R.id.codeButton).performClick();
        idleUntil(() -> pin.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals("Wrong code", text(pin, R.id.errorView));

        codeInput.setText(code);
        pin.findViewById(R.id.codeButton).performClick();
        idleUntil(() -> pin.findViewById(R.id.pinButton).getVisibility() == View.VISIBLE);
        ((EditText) pin.findViewById(R.id.pinInput)).setText("9876");
        pin.findViewById(R.id.pinButton).performClick();
        idleUntil(pin::isFinishing);
        screen.pause().stop().destroy();
        await(changed).assertComplete();
        assertEquals("9876", server.accounts.get("EA100").pin);

        TestObserver<Void> cancelled = sdk.showUpdatePin(card(sdk, "EA100"), activity, null).test();
        ActivityController<PinActivity> again = startedController(activity, PinActivity.class);
        again.get().onBackPressed();
        again.pause().stop().destroy();
        await(cancelled).assertError(EmlPinCancelledException.class);
    }

    @Test
    public void addsACardToGooglePay() {
        TapAndPay.TapAndPay.activeWalletId = null;
        EmlSdk sdk = signedIn();
        CardEntity card = card(sdk, "EA100");
        Activity activity = appActivity();
        EmlPayException noWallet = (EmlPayException) error(sdk.getWalletStatus(card, EmlSdk.PAY_GOOGLE));
        assertEquals(EmlSdk.RESOLUTION_SETUP_WALLET, noWallet.getResolution());
        assertEquals("Set up", noWallet.getAction());

        TestObserver<Integer> setUp = sdk.resolveWalletError(card, EmlSdk.PAY_GOOGLE, EmlSdk.RESOLUTION_SETUP_WALLET)
                .test();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        walletScreenAnswers(started(activity, GoogleApiHelperActivity.class), Activity.RESULT_OK);
        idleUntil(() -> setUp.values().contains(EmlSdk.STATUS_AVAILABLE));

        TestObserver<Integer> status = showing(sdk.getWalletStatus(card, EmlSdk.PAY_GOOGLE), EmlSdk.STATUS_AVAILABLE);
        await(sdk.addCardToWallet(card, EmlSdk.PAY_GOOGLE, "Alice's card").test()).assertComplete();
        walletScreenAnswers(started(activity, GoogleApiHelperActivity.class), Activity.RESULT_CANCELED);
        idleUntil(() -> status.values().contains(EmlSdk.STATUS_CANCELLED));

        await(sdk.addCardToWallet(card, EmlSdk.PAY_GOOGLE, "Alice's card").test()).assertComplete();
        Intent pushed = walletScreenAnswers(started(activity, GoogleApiHelperActivity.class), Activity.RESULT_OK);
        idleUntil(() -> status.values().contains(EmlSdk.STATUS_ADDED));
        assertEquals("Alice Smith", TapAndPay.TapAndPay.tokens.get(pushed.getStringExtra("extra_issuer_token_id"))
                .getUserAddress().getName());
        assertTrue(error(sdk.payWithWallet(card, EmlSdk.PAY_GOOGLE)) instanceof UnsupportedOperationException);
    }

    @Test
    public void addsACardToSamsungPay() {
        SamsungPay.status = 1;
        SamsungPay.errorReason = -356;
        EmlSdk sdk = signedIn();
        CardEntity card = card(sdk, "EA100");
        EmlPayException setUp = (EmlPayException) error(sdk.getWalletStatus(card, EmlSdk.PAY_SAMSUNG));
        assertEquals(EmlSdk.RESOLUTION_SETUP_WALLET, setUp.getResolution());
        EmlPayException retry = (EmlPayException) error(sdk.resolveWalletError(card, EmlSdk.PAY_SAMSUNG,
                EmlSdk.RESOLUTION_SETUP_WALLET));
        assertEquals(EmlSdk.RESOLUTION_RETRY, retry.getResolution());

        TestObserver<Integer> status = showing(sdk.resolveWalletError(card, EmlSdk.PAY_SAMSUNG,
                EmlSdk.RESOLUTION_RETRY), EmlSdk.STATUS_AVAILABLE);
        complete(sdk.addCardToWallet(card, EmlSdk.PAY_SAMSUNG, null));
        idleUntil(() -> status.values().contains(EmlSdk.STATUS_ADDED));
        assertEquals(1, CardManager.cards.size());
        complete(sdk.payWithWallet(card, EmlSdk.PAY_SAMSUNG));
    }

    @Test
    public void reportsNoWalletOnOlderOrOtherPhones() {
        int sdkInt = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            ShadowBuild.setManufacturer("samsung");
            EmlSdk samsung = signedIn();
            EmlPayException unsupported = (EmlPayException) error(samsung.getWalletStatus(card(samsung, "EA100"),
                    EmlSdk.PAY_SAMSUNG));
            assertTrue(unsupported.isProviderUnavailable());
            assertEquals(app.getString(R.string.emlSdkErrorSamsungUnsupported), unsupported.getMessage());
            assertTrue(error(samsung.addCardToWallet(card(samsung, "EA100"), EmlSdk.PAY_SAMSUNG, null))
                    instanceof EmlPayException);

            ShadowBuild.setManufacturer("google");
            EmlSdk other = signedIn();
            showing(other.getWalletStatus(card(other, "EA100"), EmlSdk.PAY_SAMSUNG), EmlSdk.STATUS_UNAVAILABLE);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        }
    }

    @Test
    public void roundsTheCornersOfCardImages() {
        View layout = LayoutInflater.from(app).inflate(R.layout.dip, null);
        EmlRoundedImageView image = layout.findViewById(R.id.cardFrontImageView);
        image.setImageBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        float radius = 8 * app.getResources().getDisplayMetrics().density;
        assertEquals(radius, ((RoundedBitmapDrawable) image.getDrawable()).getCornerRadius(), 0.01);
    }

    @Test
    public void appliesDisplaySettings() {
        EmlSdk sdk = signedIn();
        Activity activity = appActivity();
        Bitmap art = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        sdk.showCardNotPresentDetails(card(sdk, "EA100"), activity, new CardDisplayModel.Builder()
                .accentColor(Color.RED).cardForegroundColor(Color.BLUE).cardImage(art).build(), null);
        DipActivity dip = started(activity, DipActivity.class);
        assertEquals(Color.RED, ((TextView) dip.findViewById(R.id.cardNumberHeading)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) dip.findViewById(R.id.cardNumberView)).getCurrentTextColor());
        assertSame(art, ((RoundedBitmapDrawable) ((EmlRoundedImageView) dip.findViewById(R.id.cardFrontImageView))
                .getDrawable()).getBitmap());

        sdk.showUpdatePin(card(sdk, "EA100"), activity,
                new DisplayModel.Builder().accentColorRes(R.color.emlSdkPressed).build()).test();
        PinActivity pin = started(activity, PinActivity.class);
        assertEquals(app.getColor(R.color.emlSdkPressed),
                pin.findViewById(R.id.sendButton).getBackgroundTintList().getDefaultColor());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <A extends Activity> ActivityController<A> startedController(Activity from, Class<A> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** Plays the person on the wallet's screen that the helper started, and gives the helper that answer. */
    private static Intent walletScreenAnswers(GoogleApiHelperActivity helper, int resultCode) {
        Intent screen = shadowOf(helper).getNextStartedActivityForResult().intent;
        shadowOf(helper).receiveResult(screen, resultCode, screen);
        assertTrue(helper.isFinishing());
        return screen;
    }
}
