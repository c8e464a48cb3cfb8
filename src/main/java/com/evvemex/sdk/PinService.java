/*
 * Runs the PIN flow against the card API: a phone-number check, an initiate call that stores the
 * server's operation ID, then OTP and PIN submissions sent as encrypted payloads. Each payload is
 * JSON encrypted under a fresh AES key and IV, and the key is wrapped with RSA-OAEP using a
 * bundled certificate chosen by environment. startPinActivity gives the caller a
 * CompletableSubject and opens PinActivity. The flags pinSucceeded, pinCancelled and pendingError,
 * set by the request chains and the cancel calls, decide whether that subject completes or fails
 * when PinActivity is destroyed. Lifecycle callbacks also carry operationId through saved instance
 * state.
 */
package com.evvemex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evvemex.sdk.entity.DisplayEntity;
import com.evvemex.sdk.exception.EmlApiException;
import com.evvemex.sdk.exception.EmlPinCancelledException;
import com.evvemex.sdk.exception.EmlPinEncryptionException;
import com.evvemex.sdk.exception.EmlPinUnauthorizedException;
import com.evvemex.sdk.model.DeviceIdRequestModel;
import com.evvemex.sdk.model.OtpModel;
import com.evvemex.sdk.model.PinCheckResponseModel;
import com.evvemex.sdk.model.PinInitiateRequestModel;
import com.evvemex.sdk.model.PinInitiateResponseModel;
import com.evvemex.sdk.model.PinOperationRequestModel;
import com.evvemex.sdk.model.PinOtpModel;
import com.evvemex.sdk.model.ResponseErrorModel;
import com.evvemex.sdk.util.ActivityLifecycleAdapter;
import com.evvemex.sdk.util.CryptoHelper;
import com.evvemex.sdk.util.HexUtils;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.CompletableSubject;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * PIN service
 * @exclude
 */
interface PinService {
  Single<String> getPhoneNumber(final String companyId, final String externalAccountId,
                     final String processor);

  void setCancelled();

  Completable startPinActivity(final Activity activity, final DisplayEntity displayModel,
      final String companyId, final String externalAccountId, final String processor);

  Single<Integer> initiatePin(final String companyId, final String externalAccountId,
      final String processor);

  Single<Integer> verifyOtp(final String companyId, final String externalAccountId, final String processor,
                            String otpValue);

  Single<Integer> submitPinOtp(final String companyId, final String externalAccountId, final String processor,
                               String otpValue, String pinValue);

  void cancelPin();

  class PinServiceImpl extends BaseRequestHandler implements PinService {
    private final Context appContext;
    private final Gson gson;
    private final SecureRandom secureRandom;
    private final DeviceIdProvider deviceInfoProvider;
    private final int pinResourceId;
    private final Handler mainHandler;
    /**
     * Set by initiatePin and sent in every encrypted request, so initiatePin must run before
     * verifyOtp or submitPinOtp; it is also saved and restored with PinActivity's instance state.
     */
    volatile String operationId;
    volatile boolean pinCancelled;
    /**
     * Set only when submitPinOtp succeeds; when it is set, destroying PinActivity completes the
     * operation.
     */
    volatile boolean pinSucceeded;
    /**
     * Error the operation fails with: a cancellation from cancelPin or an unauthorized API error
     * from recordError.
     */
    volatile Throwable pendingError;
    /**
     * Subject returned by the current startPinActivity call; beginOperation replaces it on each
     * call.
     */
    private volatile CompletableSubject completionSubject;

    PinServiceImpl(final Context context, final CardApi cardApi,
                   final Scheduler subscribeScheduler, final Scheduler observeScheduler,
                   final ErrorHandler errorHandler, final SdkLogger logger,
                   final DeviceIdProvider deviceInfoProvider, final Gson gson,
                   final int environment, final Handler mainHandler, final SecureRandom secureRandom) {
      super(cardApi, subscribeScheduler, observeScheduler, errorHandler, logger);
      this.appContext = context;
      this.deviceInfoProvider = deviceInfoProvider;
      this.gson = gson;
      this.mainHandler = mainHandler;
      this.secureRandom = secureRandom;
      // Picks the certificate that encrypts PIN payloads: the beta resource for ENV_BETA and the
      // other one for any other environment.
      pinResourceId = environment == EmlSdk.ENV_BETA
          ? R.raw.pin_management_public_beta : R.raw.pin_management_public;

      // Get along with the PIN activity's callbacks
      ((Application) context).registerActivityLifecycleCallbacks(
        new ActivityLifecycleAdapter() {
          @Override
          public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
            // PinActivity receives this service on creation; on recreation the saved operationId
            // replaces the current value.
            if (activity instanceof PinActivity) {
              ((PinActivity) activity).initDependencies(PinServiceImpl.this, logger);
              if (savedInstanceState != null) {
                operationId = savedInstanceState.getString("operationId");
              }
            }
          }

          @Override
          public void onActivityDestroyed(final Activity activity) {
            super.onActivityDestroyed(activity);
            if (activity instanceof PinActivity) {
              // The operation settles here if dispatchCompletion's conditions hold.
              dispatchCompletion();
            }
          }

          @Override
          public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            super.onActivitySaveInstanceState(activity, outState);
            if (activity instanceof PinActivity) {
              outState.putString("operationId", operationId);
            }
          }
        });
    }
    @Override
    public void cancelPin() {
      // Unlike setCancelled, records a cancellation error, so the next dispatchCompletion fails
      // the operation with EmlPinCancelledException.
      pendingError = new EmlPinCancelledException(appContext.getString(R.string.emlSdkErrorPinCancelled));
      pinCancelled = true;
    }

    @Override
    public void setCancelled() {
      // Sets only the flag; PinActivity destruction fails the operation only if pendingError was
      // already set, for example by recordError.
      pinCancelled = true;
    }

    private void dispatchCompletion() {
      // Complete on success, or fail when cancelled with an error
      if (this.pinSucceeded || this.pinCancelled && this.pendingError != null) {
        // With neither success nor a cancelled error, nothing is posted and the subject stays
        // pending; posting makes completeOperation run on the main looper after the destroy
        // callback returns.
        mainHandler.post(this::completeOperation);
      }
    }

    private Completable beginOperation() {
      // An operation still in progress is cancelled and fails with the pending error
      if (completionSubject != null && !completionSubject.hasComplete() && !completionSubject.hasThrowable()) {
        // For example, a second startPinActivity before the first has settled: the first
        // subscriber fails with the EmlPinCancelledException that cancelPin has just stored.
        cancelPin();
        completionSubject.onError(pendingError);
      }
      // Flags are reset only after the old subject has failed, so the new operation starts with no
      // success, cancel or error recorded.
      completionSubject = CompletableSubject.create();
      pinSucceeded = false;
      pinCancelled = false;
      pendingError = null;

      return completionSubject;
    }
    private void completeOperation() {
      // Does nothing when no one is subscribed, and the flags are left as they are.
      if (completionSubject == null || !completionSubject.hasObservers()) {
        return;
      }
      if (pinSucceeded) {
        completionSubject.onComplete();
      } else {
        // Reached only when cancelled with an error; the flags are reset afterwards so a later
        // dispatch does not repeat the outcome.
        completionSubject.onError(pendingError);
      }
      pinCancelled = false;
      pinSucceeded = false;
      pendingError = null;
    }


    static PinService create(final Context context, final CardApi cardApi,
                             final Scheduler subscribeScheduler, final Scheduler observeScheduler,
                             final ErrorHandler errorHandler, final SdkLogger logger,
                             final DeviceIdProvider deviceInfoProvider, final Gson gson,
                             final int environment) {
      return new PinServiceImpl(context, cardApi, subscribeScheduler, observeScheduler, errorHandler, logger,
        deviceInfoProvider, gson, environment,
        new Handler(Looper.getMainLooper()), new SecureRandom());
    }

    private static Integer mapInitiateResponse(final PinInitiateResponseModel response)
        throws Exception {
      // Any successful initiate response maps to 4; failures error the Single and skip this map.
      return 4;
    }

    private static Integer mapOperationError(final ResponseErrorModel e) throws Exception {
      // Any successful PIN submission maps to 2.
      return 2;
    }

    private static Integer mapOtpError(final ResponseErrorModel e) throws Exception {
      // Any successful OTP validation maps to 5.
      return 5;
    }

    private void launchPinActivity(final Activity activity, final String companyId,
                                   final String externalAccountId, final String processor, final DisplayEntity display,
                                   final Disposable d) throws Exception {
      // The extras cid, eaid, processor and accentColor carry the request context to PinActivity.
      Intent intent = new Intent(activity, PinActivity.class);
      intent.putExtra("cid", companyId);
      intent.putExtra("eaid", externalAccountId);
      intent.putExtra("processor", processor);
      intent.putExtra("accentColor", getAccentColor(display, activity));

      activity.startActivity(intent);
    }

    /**
     * The inner model is serialized to JSON and encrypted with AES-CBC under a random key and IV.
     * The key is encrypted with RSA-OAEP using the certificate's public key. Each binary part is
     * hex encoded and sent with operationId, the device ID, the key's SHA-1 fingerprint and the
     * label SHA256.
     */
    private PinOperationRequestModel buildPinRequest(final Object inner) throws Exception {
      try {
        // Get the security parameters
        Certificate certificate = CryptoHelper.loadCertificate(appContext.getResources(),
            pinResourceId);
        PublicKey publicKey = certificate.getPublicKey();
        // A new key and IV are drawn from secureRandom for every request.
        byte[] aesKey = CryptoHelper.randomBytes(secureRandom, 128),
            iv = CryptoHelper.randomBytes(secureRandom, 128);
        // Encrypt the inner block as JSON
        String jsonString = gson.toJson(inner);
        byte[] data = CryptoHelper.aesCbcEncrypt(aesKey, iv, jsonString),
            certificateDigest = CryptoHelper.sha1Fingerprint(publicKey),
            encryptedKey = CryptoHelper.rsaOaepEncrypt(publicKey, aesKey);
        // Build outer payload as a POJO with appropriate instance fields
        return new PinOperationRequestModel(operationId, deviceInfoProvider.getDeviceId(), HexUtils.bytesToHex(data),
            HexUtils.bytesToHex(certificateDigest), HexUtils.bytesToHex(encryptedKey), "SHA256", HexUtils.bytesToHex(iv));
      } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException |
          NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
        // Only the listed cryptographic exceptions are wrapped; any other exception propagates as
        // thrown.
        throw new EmlPinEncryptionException(appContext.getString(R.string.emlSdkErrorPinUnknown), e);
      }
    }

    private Single<PinOperationRequestModel> encryptAsync(final Object requestModel) {
      // Encryption runs on subscribeScheduler, and its result is delivered on observeScheduler.
      return Single.just(requestModel)
          .map(this::buildPinRequest)
          .subscribeOn(subscribeScheduler)
          .observeOn(observeScheduler);
    }

    /**
     * Get the phone number for the OTP
     *
     * @param processor processor
     */
    @Override
    public Single<String> getPhoneNumber(final String companyId, final String externalAccountId,
                                         final String processor) {
      // Sends only the device ID; an unauthorized failure is stored as pendingError before the
      // error reaches the caller.
      return
          handleResponse(
            cardApi.checkPin(new DeviceIdRequestModel(deviceInfoProvider.getDeviceId()), companyId, externalAccountId, processor))
          .doOnError(this::recordError)
          .map(PinCheckResponseModel::getPhoneNumber);
    }

    @Override
    public Completable startPinActivity(final Activity activity, final DisplayEntity displayModel,
                                        final String companyId, final String externalAccountId, final String processor) {
      // beginOperation runs at call time and fails any unsettled earlier operation, while
      // PinActivity starts only when the returned Completable is subscribed.
      return beginOperation()
          .doOnSubscribe(d -> launchPinActivity(activity, companyId, externalAccountId, processor, displayModel, d));
    }

    @Override
    public Single<Integer> initiatePin(final String companyId, final String externalAccountId, final String processor) {
      // On success the response's operation ID is stored before mapping; every later encrypted
      // request depends on it.
      return
        // Submit the initiate request with the device ID
        handleResponse(cardApi.initiatePin(new PinInitiateRequestModel(deviceInfoProvider.getDeviceId()),
            companyId, externalAccountId, processor))
        .doOnError(this::recordError)
        .doOnSuccess(this::storeOperationId)
        .map(PinServiceImpl::mapInitiateResponse);
    }

    private void storeOperationId(final PinInitiateResponseModel model) throws Exception {
      this.operationId = model.getOperationId();
    }

    /**
     * Verify OTP
     *
     * @param processor processor
     */
    @Override
    public Single<Integer> verifyOtp(final String companyId, final String externalAccountId,
                                     final String processor, String otpValue) {
      // Only the OTP is encrypted and sent to validatePin; a success maps to 5 and does not mark
      // the PIN as set.
      return
          encryptAsync(new OtpModel(otpValue))
              .flatMap(requestModel -> this.submitOtpModel(companyId, externalAccountId, processor, requestModel))
              .doOnError(this::recordError)
          .map(PinServiceImpl::mapOtpError);
    }
    @Override
    public Single<Integer> submitPinOtp(final String companyId, final String externalAccountId,
                                         final String processor, String otpValue, String pinValue) {
      // PIN and OTP are encrypted together and sent to executePin; only this success sets
      // pinSucceeded, which lets PinActivity destruction complete the operation.
      return
          encryptAsync(new PinOtpModel(pinValue, otpValue))
          .flatMap(requestModel -> this.submitPinModel(companyId, externalAccountId, processor, requestModel))
          .doOnError(this::recordError)
          .doOnSuccess(this::markSucceeded)
          .map(PinServiceImpl::mapOperationError);
    }

    private void markSucceeded(final ResponseErrorModel responseError) throws Exception {
      this.pinSucceeded = true;
    }

    private void recordError(final Throwable throwable) {
      // Only unauthorized API errors are stored; other errors reach the caller and leave
      // pendingError unchanged.
      if (throwable instanceof EmlApiException) {
        EmlApiException apiException = (EmlApiException) throwable;
        if (apiException.isUnauthorized()) {
           pendingError = new EmlPinUnauthorizedException(apiException.getDescription());
        }
      }
    }

    private SingleSource<ResponseErrorModel> submitOtpModel(final String companyId, final String externalAccountId,
                                        final String processor, final PinOperationRequestModel requestModel)
        throws Exception {
      // Sends the encrypted OTP request to cardApi.validatePin.
      return this.handleResponse(
        cardApi.validatePin(requestModel, companyId, externalAccountId, processor));
    }

    private SingleSource<ResponseErrorModel> submitPinModel(final String companyId, final String externalAccountId,
                                        final String processor, final PinOperationRequestModel requestModel)
        throws Exception {
      // Sends the encrypted PIN and OTP request to cardApi.executePin.
      return this.handleResponse(
        cardApi.executePin(requestModel, companyId, externalAccountId, processor));
    }
  }
}
