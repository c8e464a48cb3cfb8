package com.evvemex.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import com.evvemex.sdk.entity.AccountDetailsEntity;
import com.evvemex.sdk.entity.AccountSummaryEntity;
import com.evvemex.sdk.entity.CardDisplayEntity;
import com.evvemex.sdk.entity.CardEntity;
import com.evvemex.sdk.entity.ConfigEntity;
import com.evvemex.sdk.entity.DisplayEntity;
import com.evvemex.sdk.entity.GiftCardClaimEntity;
import com.evvemex.sdk.entity.LoginEntity;
import com.evvemex.sdk.entity.ResetPasswordEntity;
import com.evvemex.sdk.entity.TransactionsEntity;
import com.evvemex.sdk.util.GsonStringConverterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * SDK entry point for the Customer Portal APIs
 */
public interface EmlSdk {
    /**
     * Wallet status of type AVAILABLE.
     */
    int STATUS_AVAILABLE = 1;
    /**
     * Wallet status of type UNAVAILABLE.
     */
    int STATUS_UNAVAILABLE = 0;
    /**
     * Wallet status of type CANCELLED.
     */
    int STATUS_CANCELLED = 2;
    /**
     * Wallet status of type ADDED.
     */
    int STATUS_ADDED = 3;

    /**
     * Wallet provider of type Google Wallet.
     */
    int PAY_GOOGLE = 1;
    /**
     * Wallet provider of type Samsung Pay.
     */
    int PAY_SAMSUNG = 2;

    /**
     * No resolution of type NONE.
     */
    int RESOLUTION_NONE = 0;
    /**
     * Resolution: update the wallet.
     */
    int RESOLUTION_UPDATE_WALLET = 1;
    /**
     * Resolution: set up the wallet.
     */
    int RESOLUTION_SETUP_WALLET = 2;
    /**
     * Custom resolution.
     */
    int RESOLUTION_CUSTOM = 3;
    /**
     * Resolution: retry.
     */
    int RESOLUTION_RETRY = 4;

    /**
     * The pre-production environment.
     */
    int ENV_PRE_PRODUCTION = 1;
    /**
     * The beta environment.
     */
    int ENV_BETA = 2;
    /**
     * The production environment.
     */
    int ENV_PRODUCTION = 0;

    /**
     * Processor of type Australia.
     */
    String PROCESSOR_AU = "au";
    /**
     * The processor of type US.
     */
    String PROCESSOR_US = "us";

    /**
     * Wallet code type.
     */
    @IntDef({
            STATUS_AVAILABLE,
            STATUS_UNAVAILABLE,
            STATUS_CANCELLED,
            STATUS_ADDED
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface PayStatus {
    }

    /**
     * Wallet provider code type.
     */
    @IntDef({
            PAY_GOOGLE,
            PAY_SAMSUNG
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface PayProvider {
    }

    /**
     * Wallet resolution code type.
     */
    @IntDef({
            RESOLUTION_NONE,
            RESOLUTION_UPDATE_WALLET,
            RESOLUTION_SETUP_WALLET,
            RESOLUTION_CUSTOM,
            RESOLUTION_RETRY
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface PayResolution {
    }

    /**
     * Environment code type.
     */
    @IntDef({
            ENV_BETA,
            ENV_PRE_PRODUCTION,
            ENV_PRODUCTION
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface Environment {
    }

    /**
     * Processor code type.
     */
    @StringDef({
            PROCESSOR_AU,
            PROCESSOR_US
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface Processor {
    }

    /**
     * Get the SDK version.
     *
     * @return SDK version.
     */
    String getVersion();

    /**
     * Get the SDK identifier.
     *
     * @return SDK identifier.
     */
    String getIdentifier();

    /**
     * Get the SDK API version.
     *
     * @return SDK API version.
     */
    int getApiVersion();

    /**
     * Performs a login via username and password.
     *
     * @param username
     * @param password
     * @param rememberMe
     * @return single emitting a login result entity or an error
     */
    Single<LoginEntity> login(String username, String password, boolean rememberMe);

    /**
     * Performs logout.
     *
     * @return Completable indicating success or an error.
     */
    Completable logout();

    /**
     * Accepts the terms of use.
     *
     * @return Completable indicating success or an error.
     * @see #isNewTerms()
     */
    Completable acceptTerms();

    /**
     * Returns whether or not the current user needs to accept new terms.
     *
     * @return Single containing the result, or an error.
     * @see #acceptTerms()
     */
    Single<Boolean> isNewTerms();

    /**
     * Returns whether an update is required.
     *
     * @return Single containing the result, or an error.
     */
    Single<Boolean> isUpdateRequired();

    /**
     * Returns whether a login session exists.
     *
     * @return true if a login session exists.
     */
    boolean isLoggedIn();

    /**
     * Returns the current logged in username.
     *
     * @return logged-in username.
     */
    String getCurrentUsername();

    /**
     * Returns the cards of the current user.
     *
     * @return the list of {@link CardEntity}'s associated with the current user.
     * @see #getConfig()
     */
    List<CardEntity> getCurrentCards();

    /**
     * Requests the configuration.
     *
     * @return Single containing the config entity, or an error.
     */
    Single<ConfigEntity> getConfig();

    /**
     * Requests the account details associated with the card.
     *
     * @param card             the CardEntity to use to pull in account details
     * @param withClient       whether the client is requested
     * @param withFreeText     whether the free text is requested
     * @return Single containing the account detail entity, or an error.
     */
    Single<AccountDetailsEntity> getAccountDetails(CardEntity card, boolean withClient,
                                                   boolean withFreeText);

    /**
     * Requests the account summary associated with the card.
     *
     * @param card the CardEntity to use to pull in account details
     * @return Single containing the account summary entity, or an error.
     */
    Single<AccountSummaryEntity> getAccountSummary(CardEntity card);

    /**
     * Requests the transaction history associated with the card.
     *
     * @param card     the CardEntity to retrieve transactions for
     * @param maxPages the maximum number of pages to return
     * @param size     the size of each page
     * @return Single containing the transactions entity, or an error.
     */
    Single<TransactionsEntity> getTransactionHistory(CardEntity card, int maxPages, int size);

    /**
     * Requests the transaction history associated with the card within a date range.
     *
     * @param card     the CardEntity to retrieve transactions for
     * @param maxPages the maximum number of pages to return
     * @param size     the size of each page
     * @param startAt  the start of the date range
     * @param endAt    the end of the date range
     * @return Single containing the transactions entity, or an error.
     */
    Single<TransactionsEntity> getTransactionHistory(CardEntity card, int maxPages, int size,
                                                     Date startAt, Date endAt);

    /**
     * Redeems the specified gift card.
     *
     * @param giftCardNumber   number of the gift card.
     * @param giftCardPin      PIN of the gift card.
     * @param verificationCode verification code.
     * @return Single containing the operation result.
     */
    Single<GiftCardClaimEntity> redeemGiftCard(String giftCardNumber, String giftCardPin,
                                               String verificationCode);

    /**
     * Requests a password reset.
     *
     * @param username
     * @param verificationCode
     * @param password
     * @return Single containing the result, or an error.
     */
    Single<ResetPasswordEntity> resetPassword(String username, String verificationCode,
                                              String password);

    /**
     * Returns the status of the card in the given wallet.
     *
     * @param card           the CardEntity to check wallet status with
     * @param walletProvider Wallet provider status to get
     * @return An Observable containing the operation result.
     * @see #payWithWallet(CardEntity, int)
     * @see #resolveWalletError(CardEntity, int, int)
     */
    Observable<Integer> getWalletStatus(CardEntity card, @PayProvider int walletProvider);

    /**
     * Adds the card to the given wallet.
     *
     * @param card      the CardEntity to add to the wallet
     * @param provider  wallet provider to use
     * @param displayName the name of the card in the wallet
     * @return Completable indicating success or an error.
     * @see #getWalletStatus(CardEntity, int)
     * @see #payWithWallet(CardEntity, int)
     * @see #resolveWalletError(CardEntity, int, int)
     */
    Completable addCardToWallet(CardEntity card, @PayProvider int provider, String displayName);

    /**
     * Resolves the given wallet issue.
     *
     * @param card           the CardEntity to use when resolving the wallet issue
     * @param walletProvider the wallet provider
     * @param issueCode      resolution code of the wallet issue
     * @return An Observable containing the operation result.
     * @see #getWalletStatus(CardEntity, int)
     */
    Observable<Integer> resolveWalletError(CardEntity card, @PayProvider int walletProvider,
                                           @PayResolution int issueCode);

    /**
     * Pays with the card in the given wallet.
     *
     * @param card           the CardEntity to pay with
     * @param walletProvider the wallet provider
     * @return Completable indicating success or an error.
     * @see #getWalletStatus(CardEntity, int)
     */
    Completable payWithWallet(CardEntity card, @PayProvider int walletProvider);

    /**
     * Shows a UI to change the PIN of the card.
     *
     * @param card          the CardEntity to use when changing the pin
     * @param activity      Activity to use as context
     * @param displayEntity instance of {@link DisplayEntity} containing info to display the UI
     * @return Completable indicating success or an error.
     */
    Completable showUpdatePin(CardEntity card, Activity activity, DisplayEntity displayEntity);

    /**
     * Shows the card details screen.
     *
     * @param card              the CardEntity to show the details of
     * @param activity          source activity
     * @param cardDisplayEntity display settings of the card
     * @param anchorView        view the screen is shown from
     */
    void showCardNotPresentDetails(CardEntity card, Activity activity,
                                   CardDisplayEntity cardDisplayEntity, View anchorView);

    /**
     * Sets an authentication token.
     *
     * @param authenticationToken token to be set.
     * @param username            the user of the token.
     * @return Completable indicating success or an error.
     */
    Completable setAuthenticationToken(String authenticationToken, String username);

    /**
     * Activates a card.
     *
     * @param card             card to activate.
     * @param activationCode   activation code.
     * @return Completable indicating success or an error.
     */
    Completable activate(CardEntity card, String activationCode);

    /**
     * Activates a plastic card.
     *
     * @param card the CardEntity
     * @return Completable indicating success or an error.
     */
    Completable activatePlastic(CardEntity card, String activationCode);

    /**
     * Deactivates a card.
     *
     * @param card       The CardEntity to deactivate.
     * @param reasonCode The reason for deactivation.
     * @return Completable indicating success or an error.
     */
    Completable deactivate(CardEntity card, int reasonCode);

    final class Builder {
        private boolean debug;
        private String subscriptionKey;
        private int environment;
        private String samsungServiceId;
        private String applicationKeyId;
        private String applicationKey;
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder applicationKey(String applicationKeyId, String applicationKey) {
            this.applicationKeyId = applicationKeyId;
            this.applicationKey = applicationKey;
            return this;
        }

        public EmlSdk build() {
            if (subscriptionKey == null) {
                throw new IllegalArgumentException("Please provide a subscription key for the Northwind API");
            }
            SdkLogger logger = new SdkLogger(debug);
            SessionStore.SessionStoreImpl sessionStore = new SessionStore.SessionStoreImpl(context);
            ApiConfig apiConfig = new ApiConfig.Impl();
            Gson gson = new GsonBuilder().setDateFormat(apiConfig.getDateFormat()).create();
            LocaleProvider.LocaleProviderImpl localeProvider = new LocaleProvider.LocaleProviderImpl(context);
            AuthInterceptor.AuthInterceptorImpl authInterceptor = new AuthInterceptor.AuthInterceptorImpl(subscriptionKey, localeProvider, debug);
            Cache cache = new Cache(new File(context.getCacheDir(), "HttpCache"), 5242880L);
            SessionManager.SessionManagerImpl sessionManager = new SessionManager.SessionManagerImpl(authInterceptor, sessionStore, cache, logger, gson);
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder().cache(cache).addInterceptor(authInterceptor)
                    .connectTimeout(apiConfig.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(apiConfig.getReadTimeout(), TimeUnit.MILLISECONDS);
            if (debug) {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(interceptor);
            }
            OkHttpClient client = builder.build();
            GsonConverterFactory factory = GsonConverterFactory.create(gson);
            RxJava2CallAdapterFactory callAdapterFactory = RxJava2CallAdapterFactory.create();
            CardApi api = new Retrofit.Builder().baseUrl(apiConfig.getBaseUrl(environment)).addConverterFactory(factory)
                    .addConverterFactory(new GsonStringConverterFactory(gson)).addCallAdapterFactory(callAdapterFactory)
                    .client(client).build().create(CardApi.class);
            Scheduler ioScheduler = Schedulers.io();
            Scheduler mainScheduler = AndroidSchedulers.mainThread();
            ErrorHandler.ErrorHandlerImpl errorHandler = new ErrorHandler.ErrorHandlerImpl(gson, sessionManager);
            // wallet managers keyed by wallet provider
            Map<Integer, CardProvisioner> providers = new HashMap<>(2);
            if (samsungServiceId != null) {
                CardProvisioner samsungWallet;
                // below API 22 a fallback wallet is used instead of the Samsung one
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    samsungWallet = new UnsupportedCardProvider(PAY_SAMSUNG, context, !Build.MANUFACTURER.equalsIgnoreCase("samsung"));
                } else {
                    samsungWallet = SamsungPayCardProvider.create(samsungServiceId, context, logger, api, ioScheduler,
                            mainScheduler, errorHandler);
                }
                providers.put(PAY_SAMSUNG, samsungWallet);
            }
            providers.put(PAY_GOOGLE, GooglePayWallet.create(context, logger, api, ioScheduler, mainScheduler, errorHandler));
            DeviceIdProvider.DeviceIdProviderImpl deviceIdProvider = new DeviceIdProvider.DeviceIdProviderImpl(sessionStore);
            DipManager.DipManagerImpl dipManager = new DipManager.DipManagerImpl(context, api, ioScheduler, mainScheduler, errorHandler,
                    logger, applicationKeyId, applicationKey, new SecureRandom());
            PinService pinService = PinService.PinServiceImpl.create(context, api, ioScheduler, mainScheduler, errorHandler,
                    logger, deviceIdProvider, gson, environment);
            return new EmlSdkClient(api, apiConfig.getApiVersion(), ioScheduler, mainScheduler, errorHandler, sessionStore,
                    sessionManager, providers, dipManager, pinService, logger, deviceIdProvider);
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder environment(int environment) {
            this.environment = environment;
            return this;
        }

        public Builder samsungServiceId(String serviceId) {
            samsungServiceId = serviceId;
            return this;
        }

        public Builder subscriptionKey(String subscriptionKey) {
            this.subscriptionKey = subscriptionKey;
            return this;
        }
    }
}
