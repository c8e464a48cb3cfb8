/*
 * Adapts the Samsung Pay partner SDK to the wallet provider base class, so that status checks,
 * card lookup, card provisioning and simple pay each become RxJava Single or Completable results
 * settled from SDK listener callbacks. The three SDK managers share one PartnerInfo, which create
 * builds with the APP2APP service type. Status errors carry a resolution code, and resolve opens
 * the matching Samsung Pay page and then always fails with a retry resolution, so the caller must
 * check the status again. The outcome of a card addition is not reported through the returned
 * Completable but through postCardName or postCardError, keyed by the account reference.
 */
package com.evvemex.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evvemex.sdk.exception.EmlPayException;
import com.evvemex.sdk.model.TokenModel;
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.card.AddCardInfo;
import com.samsung.android.sdk.samsungpay.v2.card.AddCardListener;
import com.samsung.android.sdk.samsungpay.v2.card.Card;
import com.samsung.android.sdk.samsungpay.v2.card.CardManager;
import com.samsung.android.sdk.samsungpay.v2.card.GetCardListener;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Provider for Samsung Pay wallet
 */
class SamsungPayCardProvider extends AbstractWalletProvider {

    /**
     * SDK entry points; when built through create, all three are bound to the same PartnerInfo.
     */
    private final SamsungPay samsungPay;
    private final CardManager cardManager;
    private final PaymentManager paymentManager;

    SamsungPayCardProvider(final Context context, final SamsungPay samsungPay, final CardManager cardManager,
                           final PaymentManager paymentManager,
                           final SdkLogger logger, final Handler handler, final CardApi cardApi,
                           final Scheduler callbackScheduler, final Scheduler apiScheduler,
                           final ErrorHandler errorHandler) {
        // context, logInfo, logError and the postCard helpers used below come from the base class,
        // not from this one.
        super(EmlSdk.PAY_SAMSUNG, context, logger, handler, cardApi, callbackScheduler, apiScheduler, errorHandler);
        this.samsungPay = samsungPay;
        this.cardManager = cardManager;
        this.paymentManager = paymentManager;
    }

    // Maps Samsung Pay network error codes to an IOException, otherwise null
    private Throwable getNetworkError(final int code) {
        // Only these three codes yield an error. For example, -22 gives IOException("Samsung Pay
        // network error -22"), while any other code returns null and handleAddCardError falls
        // through to the reason-based message.
        if (code == -21 ||
                code == -22 ||
                code == -103) {
            return new IOException("Samsung Pay network error " + code);
        }
        return null;
    }

    @Override
    protected Single<Integer> resolve(int resolution) {
        // Nothing runs until subscription, and startResolution always throws, so this Single never
        // emits a value; it ends with an error.
        return Single.fromCallable(() -> startResolution(resolution));
    }

    @Override
    protected Single<Integer> refreshCards() {
        // The status check starts only on subscription, and the emitter is settled later from the
        // status listener.
        return Single.create(emitter -> {
            checkSamsungPayStatus(emitter);
        });
    }

    @Override
    protected void logWalletIds() {
        // Used only for logging, so a failed lookup is ignored and emits nothing.
        samsungPay.getWalletInfo(Arrays.asList("walletDMId", "deviceId"), new StatusListener() {
            @Override
            public void onSuccess(int i, Bundle bundle) {
                logInfo("Wallet ID: " + bundle.getString("walletDMId"));
                logInfo("Device ID: " + bundle.getString("deviceId"));
            }
            @Override
            public void onFail(int i, Bundle bundle) {
                // NOP
            }
        });
    }

    /**
     * The reference is read before the asynchronous call so that both callbacks can report against
     * the same account.
     */
    private void addCardFromToken(TokenModel token) {
        final String reference = token.getExternalAccountId();
        final Bundle provisionPayload = new Bundle(1);
        provisionPayload.putString("provisionPayload", token.getToken());
        // The token travels inside the bundle under "provisionPayload", with a fixed card type and
        // brand.
        final AddCardInfo info = new AddCardInfo("DEBIT", "MC", provisionPayload);
        cardManager.addCard(info, new AddCardListener() {
            @Override
            public void onSuccess(int i, Card card) {
                logInfo("Card ID: " + card.getCardId());
                // Links the new wallet card id to the account reference, so later lookups and
                // payments can find it.
                postCardName(reference, card.getCardId());
            }

            @Override
            public void onFail(int errorCode, Bundle extras) {
                // Missing extras give reason 0, which falls to the unknown-error message.
                int errorReason = extras == null ? 0 : extras.getInt("errorReason");
                logError("AddCard failed with error " + errorCode + ", reason: " + errorReason);
                // Network codes are posted first and skip the switch. For example, errorCode -21
                // posts an IOException, while another code with reason -506 posts the max-cards
                // message.
                if (!handleAddCardError(reference, errorCode)) {
                    final int messageId;
                    switch (errorReason) {
                        case -506:
                            messageId = R.string.emlSdkErrorSamsungMaxCards;
                            break;
                        case -500:
                            messageId = R.string.emlSdkErrorSamsungExisting;
                            break;
                        default:
                            messageId = R.string.emlSdkErrorSamsungUnknown;
                            break;
                    }
                    postCardError(reference, EmlPayException.samsung(context.getString(messageId)));
                }
            }

            @Override
            public void onProgress(int currentCount, int totalCount, Bundle bundle) {
                // NOP
            }
        });
    }

    /**
     * Opens the wallet page the resolution asks for, but never returns a value.
     */
    private Integer startResolution(int resolution) throws Exception {
        if (resolution == EmlSdk.RESOLUTION_UPDATE_WALLET) {
            samsungPay.goToUpdatePage();
        } else if (resolution == EmlSdk.RESOLUTION_SETUP_WALLET) {
            samsungPay.activateSamsungPay();
        } else {
            logError("Unknown resolution " + resolution);
        }
        // Reached on every branch, including an unknown resolution, so the subscriber always gets
        // a retry resolution and re-checks the status.
        throw EmlPayException.samsung(context.getString(R.string.emlSdkErrorSamsungRetry),
                EmlSdk.RESOLUTION_RETRY, context.getString(R.string.emlSdkRetry));
    }

    /**
     * One PartnerInfo is built from serviceId and shared by all three managers, and callbacks are
     * given a main-looper Handler.
     */
    static SamsungPayCardProvider create(String serviceId, Context context, SdkLogger logger,
                                         CardApi api,
                                         Scheduler callbackScheduler, Scheduler apiScheduler,
                                         ErrorHandler errorHandler) {
        Bundle bundle = new Bundle(1);
        bundle.putString("PartnerServiceType", SpaySdk.ServiceType.APP2APP.toString());
        PartnerInfo partnerInfo = new PartnerInfo(serviceId, bundle);
        return new SamsungPayCardProvider(context,
                new SamsungPay(context, partnerInfo),
                new CardManager(context, partnerInfo),
                new PaymentManager(context, partnerInfo),
                logger,
                new Handler(Looper.getMainLooper()),
                api,
                callbackScheduler,
                apiScheduler,
                errorHandler);
    }

    /**
     * Turns the SDK status into an available or unavailable value, or into an error that carries
     * the resolution needed.
     */
    private void checkSamsungPayStatus(final SingleEmitter emitter) throws Exception {
        samsungPay.getSamsungPayStatus(new StatusListener() {
            @Override
            public void onSuccess(int status, Bundle extra) {
                // errorReason decides the outcome only when the status is neither 2 nor 0; it is 0
                // when extras are absent.
                int errorCode = extra == null ? 0 : extra.getInt("errorReason");
                // Status 0 is a normal result, not an error: subscribers receive
                // STATUS_UNAVAILABLE as a value.
                if (status == 2) {
                    emitter.onSuccess(EmlSdk.STATUS_AVAILABLE);
                } else if (status == 0) {
                    logInfo("Not supported, reason: " + errorCode);
                    emitter.onSuccess(EmlSdk.STATUS_UNAVAILABLE);
                } else if (errorCode == -357) {
                    logInfo("Update required");
                    emitter.onError(EmlPayException.samsung(context.getString(R.string.emlSdkErrorSamsungUpdate),
                            EmlSdk.RESOLUTION_UPDATE_WALLET, context.getString(R.string.emlSdkUpdate)));
                } else if (errorCode == -356) {
                    logInfo("Setup required");
                    emitter.onError(EmlPayException.samsung(context.getString(R.string.emlSdkErrorSamsungSetup),
                            EmlSdk.RESOLUTION_SETUP_WALLET, context.getString(R.string.emlSdkSetup)));
                } else {
                    String message = "Status failed with error " + status + ", reason: " + errorCode;
                    logError(message);
                    emitter.onError(EmlPayException.samsungUnavailable(context.getString(R.string.emlSdkErrorSamsungUnknown),
                            message));
                }
            }
            @Override
            public void onFail(int code, Bundle extras) {
                String message = "Status failed with error: " + code;
                logError(message);
                emitter.onError(EmlPayException.samsungUnavailable(context.getString(R.string.emlSdkErrorSamsungUnknown),
                        message));
            }
        });
    }

    @Override
    protected Single<String> requestReference(List<String> tokenReferences) {
        // The card query starts on subscription and always ends in success, with a card id or "".
        return Single.create(emitter -> {
            queryExistingCards(tokenReferences, emitter);
        });
    }

    /**
     * Asks for all wallet cards with no filter. This never fails: a match, no match and an SDK
     * failure all end in onSuccess.
     */
    private void queryExistingCards(final List tokenReferences, final SingleEmitter<String> emitter) throws Exception {
        logInfo("Checking existing " + tokenReferences.size() + " tokens");
        cardManager.getAllCards(null, new GetCardListener() {
            @Override
            public void onSuccess(List<Card> cards) {
                logInfo((cards == null ? 0 : cards.size()) + " cards in wallet");
                // "" means no existing card; a null or empty card list keeps it.
                String referenceToken = "";
                if (cards != null) {
                    referenceToken = matchCardId(cards, tokenReferences);
                }
                logInfo("Ready, existing card " + ("".equals(referenceToken) ? "not" : "") + "found");
                emitter.onSuccess(referenceToken);
            }
            @Override
            public void onFail(int errorCode, Bundle bundle) {
                int errorReason = bundle == null ? 0 : bundle.getInt("errorReason");
                logInfo("Ready, getAllCards fail: " + errorCode + ", " + errorReason);
                // A failed lookup counts as no existing card, so the flow continues instead of
                // erroring.
                emitter.onSuccess("");
            }
        });
    }

    /**
     * References form the outer loop, so the first reference in list order that has a card wins.
     * For example, references [A, B] with cards [B, A] return A.
     */
    private String matchCardId(List<Card> cards, List<String> tokenReferences) {
        for (String token : tokenReferences) {
            for (Card card : cards)
                if (token.equals(card.getCardId())) {
                        return card.getCardId();
                }
        }
        return "";
    }

    @Override
    protected Completable addCard(TokenModel tokenModel) {
        // Completes as soon as the add request is handed to the SDK; the real result arrives later
        // through postCardName or postCardError.
        return Completable.fromRunnable(() -> addCardFromToken(tokenModel));
    }

    @Override
    public Completable payWith(CardState cardState) {
        return Completable.create(emitter -> {
            startPayment(cardState, emitter);
        });
    }

    /**
     * A null reference fails at once with IllegalStateException, before any SDK call.
     */
    private void startPayment(CardState cardState, final CompletableEmitter emitter) throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("payOperationType", "payment");
        metaData.putInt("transactionType", 2);
        String reference = cardState.getReference();
        if (reference == null) {
            emitter.onError(new IllegalStateException(context.getString(R.string.emlSdkErrorNoTokenRef)));
            return;
        }
        CardInfo info = new CardInfo.Builder().setCardId(reference).setCardMetaData(metaData).build();
        // Completes on any success status; on failure the SDK code and reason are only logged, and
        // the subscriber gets a generic simple-pay error.
        paymentManager.startSimplePay(info, new StatusListener() {
            @Override
            public void onSuccess(int status, Bundle extra) {
                emitter.onComplete();
            }
            @Override
            public void onFail(int errorCode, Bundle extras) {
                int errorReason = extras == null ? 0 : extras.getInt("errorReason");
                logError("StartSimplePay failed with " + errorCode + ", reason: " + errorReason);
                emitter.onError(EmlPayException.samsung(
                        context.getString(R.string.emlSdkErrorSamsungSimplePay)));
            }
        });
    }

    /**
     * Returns true only when it posted a network error, telling the caller to skip its own error
     * mapping.
     */
    private boolean handleAddCardError(String reference, int errorCode) {
        Throwable error = getNetworkError(errorCode);
        if (error != null) {
            postCardError(reference, error);
            return true;
        }
        return false;
    }
}
