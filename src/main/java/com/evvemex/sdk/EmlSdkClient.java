/*
 * Implements the public SDK calls by turning each one into a card API request, mapping the reply
 * to its entity type and keeping the login session in step. Login, gift card redemption and
 * password reset all pass through completeLogin, which stores the token through SessionManager and
 * then registers the device. Logout reverses this by unregistering the device before clearing the
 * session. Config comes from a shared in-flight Single that the terms and update checks reuse, and
 * wallet operations go to a CardProvisioner chosen by an integer key.
 */
package com.evvemex.sdk;

import android.app.Activity;
import android.view.View;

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
import com.evvemex.sdk.model.AccountDetailsModel;
import com.evvemex.sdk.model.AccountSummaryModel;
import com.evvemex.sdk.model.ActivateRequestModel;
import com.evvemex.sdk.model.CardModel;
import com.evvemex.sdk.model.ClaimRequestModel;
import com.evvemex.sdk.model.ClaimResponseModel;
import com.evvemex.sdk.model.ConfigModel;
import com.evvemex.sdk.model.DeactivateRequestModel;
import com.evvemex.sdk.model.DeviceIdRequestModel;
import com.evvemex.sdk.model.LoginRequestModel;
import com.evvemex.sdk.model.LoginResponseModel;
import com.evvemex.sdk.model.ResetPasswordRequestModel;
import com.evvemex.sdk.model.ResetPasswordResponseModel;
import com.evvemex.sdk.model.TransactionsResponseModel;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class EmlSdkClient extends BaseRequestHandler implements EmlSdk {

    private final int apiVersion;
    private final SessionStore sessionStore;
    private final SessionManager sessionManager;
    /**
     * Keyed by the provider number callers pass to the wallet methods; getProvider rejects a key
     * with no entry.
     */
    private final Map<Integer, CardProvisioner> providers;
    private final DipManager dipManager;
    private final PinService pinService;
    private final DeviceIdProvider deviceIdProvider;

    /**
     * Holds the config request only while it is pending. It is volatile so that the reset in
     * clearConfigCache, which runs on whichever thread the request finishes on, is seen by later
     * callers.
     */
    private volatile Single<ConfigEntity> cachedConfig;

    EmlSdkClient(CardApi cardApi, int apiVersion, Scheduler subscriberScheduler,
                 Scheduler observerScheduler, ErrorHandler errorHandler, SessionStore sessionStore,
                 SessionManager sessionManager, Map<Integer, CardProvisioner> providers,
                 DipManager dipManager, PinService pinService, SdkLogger logger,
                 DeviceIdProvider deviceIdProvider) {
        super(cardApi, subscriberScheduler, observerScheduler, errorHandler, logger);
        this.apiVersion = apiVersion;
        this.sessionStore = sessionStore;
        this.sessionManager = sessionManager;
        this.providers = providers;
        this.dipManager = dipManager;
        this.pinService = pinService;
        this.deviceIdProvider = deviceIdProvider;
    }

    @Override
    public List<CardEntity> getCurrentCards() {
        // Null means no cards are held, as after logout or after a token set without cards.
        // Callers get an empty list instead, and that list cannot be modified.
        List<CardModel> cards = this.sessionManager.getCards();
        if (cards == null) {
            return Collections.emptyList();
        } else {
            // Retypes the manager's own list through the raw List type without copying, so the
            // caller receives the same list object the session holds.
            return (List<CardEntity>) (List) cards;
        }
    }

    @Override
    public String getCurrentUsername() {
        // Returns null when logged out, even though clearing a session keeps the stored username.
        return this.isLoggedIn() ? this.sessionStore.getUsername() : null;
    }

    @Override
    public boolean isLoggedIn() {
        return this.sessionManager.isLoggedIn();
    }

    @Override
    public Single<LoginEntity> login(final String username, String password, final boolean staySignedIn) {

        // Any login failure clears the whole session, so a failed attempt also signs out a user
        // who was already signed in. A successful reply goes to completeLogin, which saves the
        // session only when the reply is complete.
        return this.handleResponse(this.cardApi.login(new LoginRequestModel(username, password)))
                .doOnError(this.sessionManager::clearSessionOnError)
                .flatMap((loginModel) -> {
                    return this.onLoginResponse(username, staySignedIn, loginModel);
                });
    }

    @Override
    public Single<GiftCardClaimEntity> redeemGiftCard(String cardNumber, String claimCode, final String password) {
        return this
                .handleResponse(this.cardApi.claimCard(new ClaimRequestModel(cardNumber, claimCode, password)))
                .flatMap((model) -> {
                    return mapClaimResponse(cardNumber, model);
                });
    }

    @Override
    public Single<ResetPasswordEntity> resetPassword(String username, String verificationCode, String password) {
        return this
                .handleResponse(
                        this.cardApi.resetPassword(new ResetPasswordRequestModel(username, verificationCode, password)))
                .flatMap((resetPasswordResponseModel) -> {
                    return mapResetPasswordResponse(username, resetPasswordResponseModel);
                });
    }

    @Override
    public Single<Boolean> isNewTerms() {
        // True when the server's terms version is greater than the last one accepted. With nothing
        // accepted the stored value is -1, so a config terms version of 0 or higher reports new
        // terms.
        return this.getConfig()
                .map(this::hasNewTermsVersion);
    }

    @Override
    public Completable acceptTerms() {
        // Records the terms version from whichever config this subscription receives, which comes
        // from a fresh fetch when no request is pending.
        return this.getConfig()
                .doOnSuccess(this::acceptConfigTerms)
                .ignoreElement();
    }

    @Override
    public Single<Boolean> isUpdateRequired() {
        // Example: with an apiVersion of 4, a config minimum of 5 gives true and a minimum of 4
        // gives false.
        return this.getConfig()
                .map(this::isUpdateRequiredFor);
    }

    @Override
    public Single<ConfigEntity> getConfig() {
        // The lock makes the check and the create one step, so concurrent callers share one
        // request instead of each starting their own.
        synchronized (this) {
            if (this.cachedConfig == null) {
                // cache() lets every subscriber of this Single share one network call.
                // doAfterTerminate sits before it, so the field is reset once that call succeeds
                // or fails, and the next getConfig builds a new request. A Single obtained earlier
                // still replays its stored result. The field stays set while nobody has
                // subscribed, because the request starts only on the first subscription.
                this.cachedConfig = this.handleResponse(this.cardApi.getConfig())
                        .doAfterTerminate(this::clearConfigCache)
                        .cache()
                        .map(EmlSdkClient::toConfig);
            }
            return this.cachedConfig;
        }
    }

    @Override
    public void showCardNotPresentDetails(CardEntity card, Activity currentActivity,
                                          CardDisplayEntity cardDisplay, View showDialogOnView) {
        // The card is identified by company id, external account id and processor, the same three
        // values every card request below uses.
        this.dipManager.showCardDetails(currentActivity, cardDisplay, showDialogOnView,
                card.getCompanyId(), card.getExternalAccountId(), card.getProcessor());
    }

    @Override
    public Completable showUpdatePin(CardEntity card, Activity currentActivity, DisplayEntity cardDisplay) {
        return this.pinService.startPinActivity(currentActivity, cardDisplay, card.getCompanyId(),
                card.getExternalAccountId(), card.getProcessor());
    }

    @Override
    public Completable activate(CardEntity card, String activationCode) {
        String companyId = card.getCompanyId();
        String eml2Id = card.getExternalAccountId();
        String processor = card.getProcessor();
        // The reply body is discarded, and only success or failure reaches the caller.
        return this.handleResponse(this.cardApi.activateCard(new ActivateRequestModel(activationCode), companyId,
                eml2Id, processor))
                .ignoreElement();
    }

    @Override
    public Completable activatePlastic(CardEntity card, String activationCode) {
        String companyId = card.getCompanyId();
        String eml2Id = card.getExternalAccountId();
        String processor = card.getProcessor();
        return this.handleResponse(this.cardApi.activatePlastic(new ActivateRequestModel(activationCode),
                companyId, eml2Id, processor))
                .ignoreElement();
    }

    @Override
    public Completable deactivate(CardEntity card, int reasonCode) {
        String companyId = card.getCompanyId();
        String eml2Id = card.getExternalAccountId();
        String processor = card.getProcessor();
        return this.handleResponse(this.cardApi.deactivateCard(new DeactivateRequestModel(reasonCode), companyId, eml2Id,
                processor))
                .ignoreElement();
    }

    @Override
    public Single<AccountSummaryEntity> getAccountSummary(CardEntity card) {
        String companyId = card.getCompanyId();
        String eml2Id = card.getExternalAccountId();
        String processor = card.getProcessor();
        return this.handleResponse(this.cardApi.getAccountStatus(companyId, eml2Id, processor))
                .map(EmlSdkClient::toAccountSummary);
    }

    @Override
    public Single<AccountDetailsEntity> getAccountDetails(CardEntity card, boolean withClient, boolean withFreeText) {
        String companyId = card.getCompanyId();
        String eml2Id = card.getExternalAccountId();
        String processor = card.getProcessor();
        return this.handleResponse(this.cardApi.getAccountDetails(withClient,
                withFreeText, companyId, eml2Id, processor))
                .map(EmlSdkClient::toAccountDetails);
    }

    @Override
    public Single<TransactionsEntity> getTransactionHistory(CardEntity card, int offset, int limit) {
        // Passes null for both dates, so only offset and limit narrow the request.
        return this.getTransactionHistory(card, offset, limit, null, null);
    }

    @Override
    public Single<TransactionsEntity> getTransactionHistory(CardEntity card, int offset, int limit,
                                                            Date fromDate, Date toDate) {
        String companyId = card.getCompanyId();
        String eml2Id = card.getExternalAccountId();
        String processor = card.getProcessor();

        return this.handleResponse(
                this.cardApi.getTransactionHistory(fromDate, toDate, offset, limit, companyId, eml2Id, processor))
                .map(EmlSdkClient::toTransactions);
    }

    @Override
    public Completable addCardToWallet(CardEntity card, int provider, String displayName) {
        // getProvider throws at call time, before any Completable exists, so an unsupported
        // provider number surfaces as an IllegalArgumentException from this method rather than as
        // an error signal.
        return this.getProvider(provider).provisionCard(card, displayName);
    }

    @Override
    public Completable payWithWallet(CardEntity card, int provider) {
        return this.getProvider(provider).payWithCard(card.getExternalAccountId());
    }

    @Override
    public Observable<Integer> getWalletStatus(CardEntity card, int provider) {
        return this.getProvider(provider).observeCardStatus(card);
    }

    @Override
    public Observable<Integer> resolveWalletError(CardEntity card, int provider, int resolution) {
        return this.getProvider(provider).observeCardStatusWith(card, resolution);
    }

    @Override
    public Completable setAuthenticationToken(String token, String username) {
        // fromRunnable delays storing the token until subscription. The token replaces any
        // existing session, is kept in memory only, carries no cards and is not restored when a
        // new SessionManager is built. Device registration then runs with it, and a registration
        // failure still completes.
        return Completable
                .fromRunnable(() -> this.storeAuthToken(username, token))
                .andThen(this.registerDeviceId());
    }

    @Override
    public Completable logout() {
        // The device is unregistered first because clearing the session removes the Authorization
        // header that request needs. Unregister errors are logged and turned into completion, so
        // the session is cleared even when that request fails.
        return this.unregisterDeviceId()
                .doOnComplete(this.sessionManager::clearSession);
    }

    @Override
    public String getIdentifier() {
        return "com.evvemex.sdk";
    }

    @Override
    public String getVersion() {
        return "2.1.4";
    }

    @Override
    public int getApiVersion() {
        return this.apiVersion;
    }

    /**
     * Incomplete replies pass through untouched, with no token saved and no device registered. For
     * a complete reply the token and card list are saved, persisted only when staySignedIn is
     * true. The model is emitted after registration finishes, whether registration succeeded or
     * not.
     */
    private <T extends LoginResponseModel> Single<T> completeLogin(T loginModel, String username,
                                                                   boolean staySignedIn) {
        Single<T> responseModel = Single.just(loginModel);
        if (loginModel.isComplete()) {
            this.sessionManager.saveAuthToken(username, loginModel.getAccessToken(), loginModel.getCardModels(),
                    staySignedIn);
            return this.registerDeviceId().andThen(responseModel);
        } else {
            return responseModel;
        }
    }

    private SingleSource mapResetPasswordResponse(String username,
                                                  ResetPasswordResponseModel model) throws Exception {
        return completeLogin(model, username, true);
    }

    private SingleSource mapClaimResponse(String username,
                                          ClaimResponseModel model) throws Exception {
        return completeLogin(model, username, true);
    }

    private CardProvisioner getProvider(int provider) {
        CardProvisioner provisioner = this.providers.get(provider);
        if (provisioner == null) {
            throw new IllegalArgumentException("Provider not supported: " + provider);
        }
        return provisioner;
    }

    private void acceptConfigTerms(ConfigEntity config) throws Exception {
        this.sessionStore.setAgreedTermsVersion(config.getTermsVersion());
    }

    private Boolean hasNewTermsVersion(ConfigEntity config) throws
            Exception {
        return config.getTermsVersion() > this.sessionStore.getAgreedTermsVersion();
    }

    private Boolean isUpdateRequiredFor(ConfigEntity config) throws Exception {
        return config.getMinApiVersion() > this.apiVersion;
    }

    private void clearConfigCache() throws Exception {
        this.cachedConfig = null;
    }

    private SingleSource onLoginResponse(String username, boolean staySignedIn,
                                         LoginResponseModel loginModel) throws Exception {
        return this.completeLogin(loginModel, username, staySignedIn);
    }

    private void storeAuthToken(String username, String token) {
        this.sessionManager.clearSession();
        this.sessionManager.saveAuthToken(username, token, null, false);
    }

    private Completable registerDeviceId() {
        // Sends the id from deviceIdProvider. Errors are logged and then swallowed by
        // onErrorComplete, so anything chained after this always continues.
        return this.handleResponse(this.cardApi.registerDevice(new DeviceIdRequestModel(this.deviceIdProvider.getDeviceId())))
                .doOnError(this::logRegisterError)
                .ignoreElement()
                .onErrorComplete();
    }

    private void logRegisterError(Throwable throwable) throws Exception {
        this.logger.logException("Error registering deviceId", throwable);
    }

    private Completable unregisterDeviceId() {
        return this.applyCompletableSchedulers(this.cardApi.deleteDevice())
                .doOnError(this::logUnregisterError)
                .onErrorComplete();
    }

    private void logUnregisterError(Throwable throwable) throws Exception {
        this.logger.logException("Error unregistering deviceId", throwable);
    }

    /**
     * Each to* method returns the same object retyped from model to entity; nothing is copied or
     * converted.
     */
    private static AccountSummaryEntity toAccountSummary(AccountSummaryModel accountSummary) throws Exception {
        return accountSummary;
    }

    private static AccountDetailsEntity toAccountDetails(AccountDetailsModel accountDetails) throws Exception {
        return accountDetails;
    }

    private static TransactionsEntity toTransactions(TransactionsResponseModel transactions) throws Exception {
        return transactions;
    }

    private static ConfigEntity toConfig(ConfigModel config) throws Exception {
        return config;
    }
}
