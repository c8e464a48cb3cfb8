/*
 * Connects the SDK's wallet provider to Google Pay's TapAndPay API over a GoogleApiClient and
 * turns the client's asynchronous callbacks into RxJava results. Status checks and resolutions
 * share one resultEmitter slot: refreshCards or resolve stores an emitter, the wallet-ID request
 * or a connection callback settles it through emitResult or emitError, and doAfterTerminate clears
 * it. Flows that need an Activity first wait on waitForActivity, which reads the activity fields
 * kept current by lifecycle callbacks, and then start GoogleApiHelperActivity. Failures that offer
 * a fix store an IntentSender or an error code, which a later resolve call turns into a helper
 * intent.
 */
package com.evvemex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evvemex.sdk.entity.AddressEntity;
import com.evvemex.sdk.exception.EmlPayException;
import com.evvemex.sdk.model.ClientModel;
import com.evvemex.sdk.model.TokenModel;
import com.evvemex.sdk.util.ActivityLifecycleAdapter;
import com.evvemex.sdk.util.HexUtils;
import com.evvemex.sdk.util.WalletBuilderFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenStatus;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscription;

/**
 * Wrapper for Google play services
 *
 * @exclude
 */
@SuppressWarnings({"ConstantConditions", "rawtypes"})
class GooglePayWallet extends AbstractWalletProvider implements
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
  private final GoogleApiClient googleApiClient;

  private final TapAndPay tapAndPay;
  private final Scheduler computeScheduler;
  private final WalletBuilderFactory builderFactory;
  private final GoogleApiAvailability availability;

  // Single slot shared by refreshCards and resolve; a later subscription overwrites it, so only
  // the latest subscriber gets the next wallet-ID or connection outcome.
  private volatile SingleEmitter<Integer> resultEmitter;
  // Set when a failed wallet or connection status offers a resolution; startResolutionIntent
  // prefers it over resolutionErrorCode, and onResolutionResult clears both.
  private IntentSender resolutionIntentSender;
  // Holds the connection error code only when that failure had no resolution, so
  // resolve(RESOLUTION_CUSTOM) can build an error intent from it.
  private Integer resolutionErrorCode;
  // Last resumed non-helper activity; any pause clears it, so it stays null while a
  // GoogleApiHelperActivity is in front.
  volatile Activity resumedActivity;
  // Activity picked by waitForActivity; it wins over resumedActivity in later waits, is cleared
  // when destroyed, and stopping it disconnects the client.
  private volatile Activity pendingActivity;

  // Polls until a non-helper activity is available
  Single<Activity> waitForActivity() {
    // Ticks at once and then every 50 ms on computeScheduler. State 0 (neither field set) is
    // filtered out, state 1 picks pendingActivity and state 2 picks resumedActivity, and helper
    // activities are dropped. The first match is stored as pendingActivity; with no activity the
    // Single keeps polling and never emits.
    return Observable.interval(0, 50, TimeUnit.MILLISECONDS, computeScheduler)
      .map(this::resolveActivityState).filter(GooglePayWallet::isValidState)
      .map(this::resolveActivity).filter(this::isNotHelperActivity).take(1).singleOrError()
      .doOnSuccess(this::setPendingActivity);
  }

  // The hardware ID is only logged when the callback arrives; nothing is returned to the caller.
  @Override protected void logWalletIds() {
    tapAndPay.getStableHardwareId(googleApiClient).setResultCallback(
      this::onHardwareIdResult);
  }

  // Turns the state back into a field: 1 gives pendingActivity and any other value gives
  // resumedActivity, because isValidState has already removed state 0.
  private Activity resolveActivity(final Integer state) throws Exception {
    if (state == 1) return pendingActivity;
    return resumedActivity;
  }

  // The tick count is ignored; pendingActivity is checked first, so an activity already used by a
  // flow keeps priority over whichever activity resumed last.
  private Integer resolveActivityState(final Long n) throws Exception {
    if (pendingActivity != null) return 1;
    if (resumedActivity != null) return 2;
    return 0;
  }

  @Override
  protected Completable addCard(final TokenModel token) {
    // Completes once the helper activity has been started, not when the card is actually added; a
    // null display name makes startAddCardActivity throw, which fails the Completable.
    return waitForActivity().doOnSuccess(activity -> startAddCardActivity(token, activity))
      .ignoreElement();
  }

  void createWallet(final Activity activity) {
    // Request code 4 is passed unchanged to TapAndPay.createWallet.
    tapAndPay.createWallet(googleApiClient, activity, 4);
  }

  /**
   * Wallet result
   *
   * @param result result
   */
  private void onActiveWalletIdResult(final TapAndPay.GetActiveWalletIdResult result) {
    // Settles whatever emitter is stored at this moment: success emits STATUS_AVAILABLE, and each
    // failure becomes an EmlPayException whose resolution constant tells the caller what resolve
    // can do next.
    Status status = result.getStatus();
    if (status.isSuccess()) {
      logInfo("Wallet ID: " + result.getActiveWalletId());
      emitResult(EmlSdk.STATUS_AVAILABLE);
      return;
    }
    int code = status.getStatusCode();
    final EmlPayException error;
    // Status 15002 maps to RESOLUTION_SETUP_WALLET, which startResolutionIntent serves with the
    // setup intent without needing a stored sender.
    if (code == 15002) {
      logInfo("No active wallet");
      error = EmlPayException.google(context.getString(R.string.emlSdkErrorGoogleSetup),
        EmlSdk.RESOLUTION_SETUP_WALLET,
        context.getString(R.string.emlSdkSetup));
    } else if (status.hasResolution()) {
      logInfo("Wallet error code has resolution: " + code);
      String message = status.getStatusMessage();
      // Kept so that a later resolve(RESOLUTION_CUSTOM) launches this exact resolution through the
      // helper activity.
      resolutionIntentSender = status.getResolution().getIntentSender();
      error = EmlPayException.google(message == null ? context.getString(R.string.emlSdkErrorGoogleUnknown) : message,
        EmlSdk.RESOLUTION_CUSTOM, context.getString(R.string.emlSdkResolve));
    } else {
      String message = "Wallet error code: " + code;
      logError(message);
      // This path stores nothing for resolve; the error is reported as unavailable, with the
      // status code as its detail.
      error = EmlPayException.googleUnavailable(context.getString(R.string.emlSdkErrorGoogleUnavailable), message);
    }

    emitError(error);
  }

  private void onHardwareIdResult(final TapAndPay.GetStableHardwareIdResult result) {
    logInfo("Hardware ID: " + result.getStableHardwareId());
  }

  @SuppressWarnings("WeakerAccess")
  void pushTokenize(final Activity activity, final TokenModel token) {
    // The opaque card is the token string's bytes, network and token service provider are both 3,
    // and the user address is built from the token's client.
    final PushTokenizeRequest request = builderFactory.createPushTokenizeRequestBuilder()
      .setNetwork(3).setTokenServiceProvider(
        3).setOpaquePaymentCard(token.getToken().getBytes()).setLastDigits(
        token.getPanLastFour()).setUserAddress(buildUserAddress(token.getClient())).setDisplayName(
      token.getDisplayName()).build();
    // The result comes back to the given activity under request code
    // GoogleApiHelperActivity.REQUEST_ADD_CARD.
    tapAndPay.pushTokenize(googleApiClient, activity, request, GoogleApiHelperActivity.REQUEST_ADD_CARD);
  }

  @SuppressWarnings("WeakerAccess")
  void onAddCardResult(final int resultCode, final Intent data, final TokenModel token) {
    // Three outcomes: RESULT_OK posts the card name with the ID read from extra_issuer_token_id,
    // passing it on even when null; RESULT_CANCELED only posts a status update; any other code
    // posts an adding error for the account.
    String externalAccountId = token.getExternalAccountId();
    if (resultCode == Activity.RESULT_OK) {
      logInfo("Add card success");
      String id = data.getStringExtra("extra_issuer_token_id");
      if (id != null) logInfo("Card reference: " + id);
      postCardName(externalAccountId, id);
    } else if (resultCode == Activity.RESULT_CANCELED) {
      logInfo("Add card cancelled");
      postStatusUpdate(externalAccountId);
    } else {
      logError("Add card error code: " + resultCode);
      postCardError(externalAccountId, EmlPayException.google(
              context.getString(R.string.emlSdkErrorGoogleAdding)));
    }
  }

  private void requestWalletId() {
    // The answer arrives in onActiveWalletIdResult, which settles the emitter stored when the
    // callback fires, not the one stored at request time.
    tapAndPay.getActiveWalletId(googleApiClient).setResultCallback(this::onActiveWalletIdResult);
  }

  @Override public void onConnected(final Bundle bundle) {
    // Every successful connect, including reconnects after a resolution or after the pending
    // activity stopped, starts a fresh wallet-ID check.
    requestWalletId();
  }

  @Override public void onConnectionSuspended(int cause) {
    // No action
  }

  @Override public void onConnectionFailed(final ConnectionResult connectionResult) {
    int code = connectionResult.getErrorCode();
    String custom = connectionResult.getErrorMessage();
    // Code 16 is reported as a normal STATUS_UNAVAILABLE result rather than an error, and no
    // resolution is stored for it.
    if (code == 16) {
      logInfo("Unavailable");
      emitResult(EmlSdk.STATUS_UNAVAILABLE);
      return;
    }
    logError("Connection error: " + availability.getErrorString(code));
    final EmlPayException ex;
    // A resolution supplied by the client takes precedence; the client's own error message is used
    // when present, otherwise a generic string.
    if (connectionResult.hasResolution()) {
      resolutionIntentSender = connectionResult.getResolution().getIntentSender();
      ex = EmlPayException.google(custom == null ? context.getString(R.string.emlSdkErrorGoogleUnknown) : custom,
          EmlSdk.RESOLUTION_CUSTOM,
          context.getString(R.string.emlSdkResolve));
    } else {
      final int message, action;
      // Stored before the switch so that resolve(RESOLUTION_CUSTOM) can later build an error
      // intent for this code.
      resolutionErrorCode = code;
      // Picks the message and action strings. For example, code 2 with no custom message yields
      // emlSdkErrorGoogleUpdate with action emlSdkUpdate, and any code outside 1 to 3 gets the
      // unknown/details pair.
      switch (code) {
        case 1:
          message = R.string.emlSdkErrorGoogleInstall;
          action = R.string.emlSdkInstall;
          break;
        case 2:
          message = R.string.emlSdkErrorGoogleUpdate;
          action = R.string.emlSdkUpdate;
          break;
        case 3:
          message = R.string.emlSdkErrorGoogleEnable;
          action = R.string.emlSdkEnable;
          break;
        default:
          message = R.string.emlSdkErrorGoogleUnknown;
          action = R.string.emlSdkDetails;
          break;
      }
      ex = EmlPayException.google(custom == null ? context.getString(message) : custom,
          EmlSdk.RESOLUTION_CUSTOM,
          context.getString(action));
    }
    emitError(ex);
  }

  void onResolutionResult(int resultCode) {
    // Both stored resolutions are cleared before the retry, so a new failure can store fresh ones.
    resolutionIntentSender = null;
    resolutionErrorCode = null;
    // OK and CANCELED both retry; the retry's outcome reaches resultEmitter, which
    // startResolutionIntent set to the resolve subscriber.
    if ((resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {
      // Retry connection
      if (googleApiClient.isConnected()) {
        requestWalletId();
      } else {
        connectIfNeeded();
      }
    } else {
      emitError(EmlPayException.googleUnavailable(context.getString(R.string.emlSdkErrorGoogleUnknown),
          "Resolution result code: " + resultCode));
    }
  }

  // Picks the helper intent: a stored IntentSender first, then a stored error code, both only for
  // RESOLUTION_CUSTOM, or the setup intent for RESOLUTION_SETUP_WALLET. Any other combination
  // throws, which Single.create turns into an error. The emitter is stored only after an intent
  // exists, so the later wallet-ID or connection outcome settles the resolve Single.
  private void startResolutionIntent(
      final int resolution, final Activity activity, final SingleEmitter e) throws Exception {
    Intent intent = null;
    if (resolution == EmlSdk.RESOLUTION_CUSTOM && resolutionIntentSender != null) {
      intent = GoogleApiHelperActivity.createIntentSenderIntent(context, resolutionIntentSender);
    } else if (resolution == EmlSdk.RESOLUTION_CUSTOM && resolutionErrorCode != null) {
      intent = GoogleApiHelperActivity.createErrorIntent(context, resolutionErrorCode);
    } else if (resolution == EmlSdk.RESOLUTION_SETUP_WALLET) {
      intent = GoogleApiHelperActivity.createSetupIntent(context);
    }

    if (intent == null) throw EmlPayException.google(context.getString(R.string.emlSdkErrorGoogleUnknown));
    resultEmitter = e;
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    activity.startActivity(intent);
  }

  /**
   * Launch google pay helper activity
   *
   * @param resolution resolution
   * @param activity activity
   * @return single
   * @throws Exception on error
   */
  private SingleSource launchResolution(final int resolution, final Activity activity) throws Exception {
    // The emitter is not settled here; emitResult or emitError settles it after the retry that
    // follows the helper activity.
    return Single.create(e -> startResolutionIntent(resolution, activity, e));
  }

  private void connectIfNeeded() {
    // Skips connect while the client is connected or connecting, so repeated calls do not restart
    // an attempt in progress.
    if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) googleApiClient.connect();
  }

  // The subscriber is stored before asking, so the answer finds it whether it comes from an
  // already connected client or from onConnected.
  private void setResultEmitter(final SingleEmitter emitter) {
    resultEmitter = emitter;
    if (googleApiClient.isConnected()) {
      requestWalletId();
    } else {
      connectIfNeeded();
    }
  }

  private void clearEmitterOnDone() {
    resultEmitter = null;
  }

  private void clearEmitter() {
    resultEmitter = null;
  }

  private void emitResult(int result) {
    // A missing or disposed subscriber turns the result into a no-op.
    if (resultEmitter != null && !resultEmitter.isDisposed()) resultEmitter.onSuccess(result);
  }

  @Override
  protected Single<Integer> refreshCards() {
    // Clearing after termination keeps a finished subscriber from being handed the result of a
    // later callback.
    return Single.<Integer>create(this::setResultEmitter).doAfterTerminate(this::clearEmitter);
  }

  @Override
  protected Single<Integer> resolve(int resolution) {
    // The helper intent starts only after an activity is found; clearing after termination drops
    // the emitter that startResolutionIntent stored.
    return waitForActivity().flatMap(a -> launchResolution(resolution, a))
      .doAfterTerminate(this::clearEmitterOnDone);
  }

  private void onTokenStatusResult(final SingleEmitter e, final String reference,
      final TapAndPay.GetTokenStatusResult r) {
    // A failed lookup emits the empty string, which requestReference filters out as not found.
    if (!r.getStatus().isSuccess()) {
      logInfo("Ready, existing card not found");
      e.onSuccess("");
      return;
    }
    TokenStatus status = r.getTokenStatus();
    @SuppressWarnings("WrongConstant")
    int token = status.getTokenState();
    // Token states 2 to 5 only change the log line; every successful lookup emits the reference
    // itself.
    switch (token) {
      case 2:
        logInfo("Ready, existing card pending");
        break;
      case 3:
        logInfo("Ready, existing card needs ID");
        break;
      case 4:
        logInfo("Ready, existing card suspended");
        break;
      case 5:
        logInfo("Ready, existing card " + (status.isSelected() ? "" : "not ") + "selected");
        break;
      default:
        break;
    }

    e.onSuccess(reference);
  }

  private static boolean isNonEmpty(final String s) throws Exception {
    return !"".equals(s);
  }

  private void requestTokenStatus(final String reference, final SingleEmitter e) throws Exception {
    // Uses the same token service provider value, 3, that pushTokenize sets.
    tapAndPay.getTokenStatus(googleApiClient,
            3, reference).setResultCallback(
        result -> onTokenStatusResult(e, reference, result));
  }

  private Single<String> requestTokenStatusSingle(final String reference) {
    return Single.create(e -> requestTokenStatus(reference, e));
  }

  private boolean isPendingActivity(final Activity a) {
    // Compares identity; a null pendingActivity never matches.
    return pendingActivity != null && pendingActivity == a;
  }

  private void setPendingActivity(final Activity a) throws Exception {
    pendingActivity = a;
  }

  private void emitError(Throwable e) {
    if (resultEmitter != null && !resultEmitter.isDisposed()) resultEmitter.onError(e);
  }

  GooglePayWallet(final Context context, final GoogleApiClient googleApiClient,
      final TapAndPay tapAndPay, final SdkLogger logger,
      final Scheduler computeScheduler, final WalletBuilderFactory builderFactory,
      final GoogleApiAvailability availability, final Handler mainHandler,
      final CardApi cardApi, final Scheduler subscribeScheduler, final Scheduler observeScheduler,
      final ErrorHandler errorHandler) {
    super(EmlSdk.PAY_GOOGLE, context, logger, mainHandler, cardApi,
      subscribeScheduler, observeScheduler, errorHandler);
    this.googleApiClient = googleApiClient;
    this.tapAndPay = tapAndPay;
    this.computeScheduler = computeScheduler;
    this.builderFactory = builderFactory;
    this.availability = availability;
    // Registered here so every connect and connection failure reaches this instance.
    googleApiClient.registerConnectionCallbacks(this);
    googleApiClient.registerConnectionFailedListener(this);
    // must register with application context
    ((Application) context).registerActivityLifecycleCallbacks(
        new ActivityLifecycleAdapter() {
          @Override public void onActivityCreated(final Activity a, final Bundle b) {
            // Each helper activity receives this wallet, the logger and the availability instance
            // as soon as it is created.
            if (isHelperActivity(a)) ((GoogleApiHelperActivity) a).initDependencies(GooglePayWallet.this, logger,
                availability);
          }

          @Override public void onActivityDestroyed(final Activity a) {
            if (isPendingActivity(a)) pendingActivity = null;
          }

          @Override public void onActivityPaused(final Activity a) {
            // Clears on any pause, helper or not; only a later non-helper resume sets it again.
            resumedActivity = null;
          }

          @Override public void onActivityResumed(final Activity a) {
            if (!isHelperActivity(a)) resumedActivity = a;
          }

          @Override public void onActivityStopped(final Activity a) {
            // Stopping the activity used by the last flow drops the connection; the next refresh
            // reconnects through connectIfNeeded.
            if (isPendingActivity(a) &&
                (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
              googleApiClient.disconnect();
            }
          }
        });
    // Any data change reported by Google Pay triggers refreshAllCards.
    tapAndPay.registerDataChangedListener(googleApiClient, this::refreshAllCards);
  }

  private void logExistingTokens(
      final List<String> references, final Subscription s) throws Exception {
    logInfo("Checking existing " + references.size() + " tokens");
  }

  @Override
  protected Single<String> requestReference(final List<String> references) {
    // Queries every reference concurrently and returns the first reference whose status lookup
    // succeeds, or the empty string if none succeeds or the list is empty. Because flatMapSingle
    // merges, first means first to answer, not first in the list: for [a, b] where only b is
    // found, a yields empty, b yields b, and the result is b.
    return Flowable.fromIterable(references).doOnSubscribe(s
        -> logExistingTokens(references, s)).flatMapSingle(this::requestTokenStatusSingle).filter(
        GooglePayWallet::isNonEmpty).first("");
  }

  @Override
  public Completable payWith(final CardState cardState) {
    // Always fails; this provider does not start Google Pay payments.
    return Completable.error(
      new UnsupportedOperationException("payWith is not implemented for Google Pay"));
  }

  private void startAddCardActivity(final TokenModel token, final Activity activity) throws Exception {
    // Checked before launching, so a missing name fails the caller's Completable and no helper
    // activity starts.
    if (token.getDisplayName() == null)
      throw new IllegalArgumentException("displayName is required when adding to Google Pay");
    activity.startActivity(
        GoogleApiHelperActivity.createAddCardIntent(context, token).addFlags(
            Intent.FLAG_ACTIVITY_NO_ANIMATION));
  }

  private UserAddress buildUserAddress(final ClientModel client) {
    // Address fields are copied only when the client has an address; name and phone are always
    // set.
    AddressEntity address = client.getAddress();
    UserAddress.Builder addressBuilder = builderFactory.createUserAddressBuilder();
    if (address != null) {
      addressBuilder.setAddress1(address.getLine1()).setAddress2(address.getLine2()).setCountryCode(
          address.getCountry()).setPostalCode(address.getPostCode()).setLocality(
          address.getSuburb()).setAdministrativeArea(address.getState());
    }

    // The name joins first and last name with one space; the phone falls back to the mobile number
    // when HexUtils.isEmpty reports the phone number empty.
    return addressBuilder.setName(client.getFirstName() + " " + client.getLastName()).setPhoneNumber(
        HexUtils.isEmpty(client.getPhoneNumber()) ? client.getMobileNumber() : client.getPhoneNumber()).build();
  }

  private boolean isNotHelperActivity(final Activity a) throws Exception {
    return !isHelperActivity(a);
  }

  private boolean isHelperActivity(final Activity a) {
    return a instanceof GoogleApiHelperActivity;
  }

  private static boolean isValidState(final Integer s) throws Exception {
    // Rejects state 0, when neither activity field is set.
    return s > 0;
  }

  /**
   * Create new instance of Google pay wallet
   *
   * @param context     context
   * @param logger      logger
   * @param cardApi     card api
   * @param subscribeScheduler subscribe scheduler
   * @param observeScheduler observe scheduler
   * @param errorHandler error handler
   * @return GooglePayWallet instance
   */
  static GooglePayWallet create(final Context context, final SdkLogger logger,
      final CardApi cardApi, final Scheduler subscribeScheduler,
      final Scheduler observeScheduler, final ErrorHandler errorHandler) {
    // Builds a client with only the TapAndPay API; no connection starts here, only later through
    // connectIfNeeded.
    GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(
      TapAndPay.TAP_AND_PAY_API).build();
    return new GooglePayWallet(context, client, TapAndPay.TapAndPay,
        logger, Schedulers.computation(), new WalletBuilderFactory(),
        GoogleApiAvailability.getInstance(), new Handler(Looper.getMainLooper()), cardApi,
        subscribeScheduler, observeScheduler, errorHandler);
  }
}
