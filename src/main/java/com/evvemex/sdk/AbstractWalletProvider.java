/*
 * Tracks, for one wallet type, whether each card is in the device wallet and streams that status
 * per card, keyed by external account id. Observing a card creates or reuses its CardState. The
 * first subscriber triggers a shared wallet refresh, then the card's stored reference is checked;
 * unless that shows the card added, backend references filtered to this wallet are resolved
 * through the subclass. The refresh and resolve Singles, and a static per-account cache of backend
 * reference requests, are cached while in flight so concurrent callers share one run, and each
 * slot is cleared when its run terminates. Wallet callbacks reach card states through the Handler
 * as name updates, cancellations or errors.
 */
package com.evvemex.sdk;

import android.content.Context;
import android.os.Handler;

import com.evvemex.sdk.entity.CardEntity;
import com.evvemex.sdk.model.TokenModel;
import com.evvemex.sdk.model.WalletReferenceModel;
import com.evvemex.sdk.model.WalletReferencesResponseModel;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Subclasses supply the wallet-specific steps (refresh, resolve, reference lookup, adding and
 * paying), while this class puts them in order and fans results out to each card's status stream.
 */
abstract class AbstractWalletProvider extends BaseRequestHandler implements CardProvisioner {

    protected final Context context;

    //card states by external account id and the shared in-flight requests
    private final Map<String, CardState> cardStates;
    /**
     * Holds the resolve run shared by all cards while it is in flight, or null otherwise; a call
     * made during that time gets the running Single, whatever resolution it asked for.
     */
    private volatile AtomicReference<Single<Integer>> resolveSingle;
    /**
     * Same sharing for the wallet refresh that starts every status observation.
     */
    private volatile AtomicReference<Single<Integer>> refreshSingle;

    //in-flight wallet reference requests per account, shared to avoid flooding the backend
    private static final ConcurrentMap<String, Single<List<WalletReferenceModel>>> walletReferenceCache = new ConcurrentHashMap<>();

    private final int walletType;
    private final String walletName;

    private final Handler mainHandler;

    AbstractWalletProvider(int walletType, Context context, SdkLogger logger, Handler handler, CardApi cardApi, Scheduler subscribeScheduler, Scheduler observeScheduler, ErrorHandler errorHandler) {
        super(cardApi, subscribeScheduler, observeScheduler, errorHandler, logger);

        this.walletType = walletType;

        // Used only as the prefix of log lines, e.g. "GooglePay: Ready".
        this.walletName = walletType == EmlSdk.PAY_GOOGLE ? "GooglePay" : walletType == EmlSdk.PAY_SAMSUNG ? "SamsungPay" : "UnknownPay";

        this.context = context;
        this.mainHandler = handler;

        cardStates = new ConcurrentHashMap<>();
        refreshSingle = new AtomicReference<>();
        resolveSingle = new AtomicReference<>();
    }

    private ObservableSource<Integer> createCardObservable(final CardState state) throws Exception {
        // Runs the shared refresh, logs wallet ids, then passes the refresh status into the
        // reference lookup; the result reaches the card's status subject once an observer
        // subscribes.
        return state.observeStatus(refreshSingle().doOnSuccess(this::onRefreshResult).flatMap(integer -> findReferenceIfAvailable(state, integer)));
    }

    @Override
    public Observable<Integer> observeCardStatus(final CardEntity card) {
        // Wrapping the card in just(card).map defers creating the CardState until subscription.
        return Observable.just(card).map(this::createCardState).flatMap(this::createCardObservable);
    }

    @Override
    public Observable<Integer> observeCardStatusWith(final CardEntity card, final int resolution) {
        // Retry restarts the full observe flow. Any other resolution needs a state left by an
        // earlier observation; otherwise the map throws and the stream errors with
        // IllegalStateException.
        if (resolution == EmlSdk.RESOLUTION_RETRY) return observeCardStatus(card);
        return Observable.just(card).map(CardEntity::getExternalAccountId).map(this::requireCardState).flatMap(cardState -> startCardRequest(resolution, cardState));
    }

    private Single<Integer> refreshSingle() {
        // compareAndSet keeps the first stored Single, and cache() makes every subscriber share
        // its one upstream run. Clearing after termination lets the next call start a fresh
        // refresh instead of replaying the old result.
        refreshSingle.compareAndSet(null, refreshCards().doAfterTerminate(this::clearRefreshSingle).cache());
        return refreshSingle.get();
    }

    void refreshAllCards() {
        logInfo("Refreshing all added cards");
        // Only cards with a stored reference are rechecked; each is resolved again through
        // requestReference, the resulting ADDED or AVAILABLE status is emitted, and failures are
        // only logged.
        for (final CardState state : cardStates.values()) {
            if (state.hasReference()) {
                state.getReferences()
                        .flatMap(this::resolveReference)
                        .map(state::setReference)
                        .subscribe(state::emitStatus, this::logException);
            }
        }
    }

    private void onRefreshResult(int status) {
        // Wallet ids are logged only when the refresh did not report the wallet unavailable and
        // debug logging is on.
        if (status != EmlSdk.STATUS_UNAVAILABLE) {
            //log the wallet's IDs
            if (isDebugEnabled()) logWalletIds();
        }
    }

    private Single<Integer> getResolveSingle(final int resolution) {
        resolveSingle.compareAndSet(null, resolve(resolution).doAfterTerminate(this::clearResolveSingle).cache());
        return resolveSingle.get();
    }

    private Single<Integer> findReference(final CardState state, final int status) {
        // An unavailable wallet short-circuits with its status. Otherwise the stored reference is
        // checked first: with none, the empty list resolves to "" and setReference yields
        // STATUS_AVAILABLE, which then triggers the backend lookup in resolveReferences.
        if (status != EmlSdk.STATUS_UNAVAILABLE) {
            return state.getReferences().flatMap(this::resolveReference).map(state::setReference).flatMap(integer -> resolveReferences(state, integer));
        }
        return Single.just(status);
    }

    private SingleSource<Integer> resolveReferences(final CardState state, final Integer status) throws Exception {
        // Example: a stored reference confirmed by requestReference gives STATUS_ADDED and skips
        // the backend call; any other status fetches this account's references, keeps this
        // wallet's, and resolves them.
        if (status != EmlSdk.STATUS_ADDED) {
            return fetchWalletReferences(state.entity).map(this::filterReferences).flatMap(this::resolveReference).map(state::setReference);
        }
        return Single.just(status);
    }

    private Single<List<WalletReferenceModel>> fetchWalletReferences(final CardEntity card) {
        final String cid = card.getCompanyId();
        final String eaid = card.getExternalAccountId();
        final String processor = card.getProcessor();

        // A request already running for this account is returned, so concurrent lookups share it.
        Single<List<WalletReferenceModel>> single = walletReferenceCache.get(eaid);
        if (single != null) return single;

        // Failures become an empty list, so the card reads as available instead of erroring;
        // eviction after termination makes the next lookup go to the backend again.
        single = handleResponse(cardApi.getWalletReferences(cid, eaid, processor)).map(WalletReferencesResponseModel::getTokens)
                //ignore all errors returning empty list
                .onErrorReturnItem(Collections.emptyList())
                .doAfterTerminate(() -> evictWalletReferences(eaid))
                .cache();

        walletReferenceCache.put(eaid, single);
        return single;
    }

    //filter reference for a specific wallet
    private List<String> filterReferences(final List<WalletReferenceModel> models) {
        List<String> references = new ArrayList<>();
        for (WalletReferenceModel model : models) {
            // Keeps only references whose provider matches this wallet type, so another wallet's
            // token never marks the card as added here.
            if (model.isProvider(walletType)) {
                references.add(model.getReference());
            }
        }
        return references;
    }

    @Override
    public Completable payWithCard(final String externalAccountId) {
        // Fails with IllegalStateException unless the card has been observed first, because the
        // state lookup runs inside fromCallable.
        return Single.fromCallable(() -> findCardStateById(externalAccountId)).flatMapCompletable(this::payWith);
    }

    @Override
    public Completable provisionCard(CardEntity card, String displayName) {
        // Same requirement as payWithCard: the state must exist before a token is requested,
        // though the state itself is not passed on; the token, carrying the display name, goes to
        // the subclass's addCard.
        return Single.fromCallable(() -> findCardState(card)).flatMap((CardState state) -> requestTokenForCard(card, displayName, state)).flatMapCompletable(this::addCard);
    }

    private SingleSource<TokenModel> requestTokenForCard(CardEntity card, String displayName, CardState cardState) throws Exception {
        return requestToken(card, displayName);
    }

    private CardState findCardState(CardEntity card) throws Exception {
        return requireCardState(card.getExternalAccountId());
    }

    private CardState findCardStateById(String externalAccountId) throws Exception {
        return requireCardState(externalAccountId);
    }

    private void clearResolveSingle() throws Exception {
        resolveSingle.set(null);
    }

    protected abstract Single<Integer> resolve(final int resolution);

    protected abstract Single<String> requestReference(final List<String> references);

    private SingleSource<Integer> findReferenceIfAvailable(final CardState state, final Integer status) throws Exception {
        return findReference(state, status.intValue());
    }

    //resolve reference that were found previously
    private Single<String> resolveReference(final List<String> references) {
        // An empty list skips the wallet query and resolves to "", which setReference treats as no
        // reference.
        if (references.isEmpty()) return Single.fromCallable(this::reportReady);
        return requestReference(references);
    }

    private String reportReady() throws Exception {
        logInfo("Ready");
        return "";
    }

    private CardState createCardState(final CardEntity card) {
        // Reusing an existing state lets every observer of one account share its subject and
        // reference.
        CardState state = cardStates.get(card.getExternalAccountId());
        if (state == null) {
            state = new CardState(card);
            cardStates.put(card.getExternalAccountId(), state);
        }
        return state;
    }

    protected abstract void logWalletIds();

    void postCardName(final String eaid, final String name) {
        // Posted to the Handler so state changes happen on its thread; unknown account ids are
        // ignored, and a known card stores the name as its reference and emits STATUS_ADDED.
        mainHandler.post(() -> setCardName(eaid, name));
    }

    private void setCardName(final String eaid, final String name) {
        final CardState cardState = cardStates.get(eaid);
        if (cardState != null) cardState.updateReference(name);
    }

    void postCardError(final String eaid, final Throwable error) {
        // The error is stored on the state when the card has no observer, and is delivered to the
        // next one.
        mainHandler.post(() -> failCard(eaid, error));
    }

    void postStatusUpdate(String eaid) {
        // Emits STATUS_CANCELLED for the card, if it has a state.
        mainHandler.post(() -> setCardStatus(eaid));
    }

    private void setCardStatus(final String eaid) {
        final CardState cardState = cardStates.get(eaid);
        if (cardState != null) cardState.emitStatus(EmlSdk.STATUS_CANCELLED);
    }

    private void failCard(String eaid, Throwable error) {
        CardState cardState = cardStates.get(eaid);
        if (cardState != null) cardState.emitError(error, true);
    }

    private Single<TokenModel> requestToken(final CardEntity card, final String displayName) {
        final String cid = card.getCompanyId();
        final String eaid = card.getExternalAccountId();
        final String processor = card.getProcessor();
        // The wallet query value is "google" or "samsung" by wallet type, or "" for any other
        // type.
        return handleResponse(cardApi.getToken(getProcessorName(walletType), cid, eaid, processor)).map(model -> applyDisplayName(displayName, model));
    }

    protected abstract Completable addCard(final TokenModel model);

    protected abstract Completable payWith(CardState state);

    private void clearRefreshSingle() throws Exception {
        refreshSingle.set(null);
    }

    void logInfo(final String message) {
        logger.logDebug(walletName + ": " + message);
    }

    private CardState requireCardState(final String eaid) {
        final CardState cardState = cardStates.get(eaid);
        // The message comes from the emlSdkErrorNoState string resource.
        if (cardState == null) throw new IllegalStateException(context.getString(R.string.emlSdkErrorNoState));
        return cardState;
    }

    void logError(final String message) {
        logger.logError(walletName + ": " + message);
    }

    private void logException(Throwable error) throws Exception {
        logInfo(error.getMessage());
    }

    protected abstract Single<Integer> refreshCards();

    private String getProcessorName(final int walletType) {
        switch (walletType) {
            case EmlSdk.PAY_GOOGLE:
                return "google";
            case EmlSdk.PAY_SAMSUNG:
                return "samsung";
            default:
                return "";
        }
    }

    private static TokenModel applyDisplayName(final String displayName, TokenModel model) throws Exception {
        model.setDisplayName(displayName);
        return model;
    }

    private boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    private Observable<Integer> startCardRequest(int resolution, CardState cardState) throws Exception {
        // Resolution requests share one in-flight resolve run across all cards, and each card's
        // state emits its result.
        return cardState.observeStatus(getResolveSingle(resolution));
    }

    private static void evictWalletReferences(final String eaid) throws Exception {
        walletReferenceCache.remove(eaid);
    }

    //just helper class to wrap current card status and error
    static class CardState {

        /**
         * Card whose company, account and processor ids drive the backend reference lookup.
         */
        final CardEntity entity;

        /**
         * Wallet reference of this card, or null when the card is not known to be in the wallet.
         */
        private volatile String reference;

        /**
         * Subscription to the status Single, started when an observer subscribed and disposed when
         * an observer disposes.
         */
        private volatile Disposable subscription;

        private volatile BehaviorSubject<Integer> statusSubject;
        /**
         * Holds an error posted while nobody was observing; the next observeStatus call hands it
         * out once.
         */
        private volatile AtomicReference<Throwable> pendingError;

        CardState(final CardEntity entity) {
            this.entity = entity;
            pendingError = new AtomicReference<>();
        }

        Observable<Integer> observeStatus(Single<Integer> tokenizationSingle) {
            // Calls ensureSubject first, so a state whose subject ended can be observed again.
            ensureSubject();

            final Throwable error = pendingError.getAndSet(null);
            // A stored error is consumed here, so only one observer sees it and later calls get a
            // normal stream.
            if (error != null) return Observable.error(error);

            // Each new subscription starts the given Single, whose status or error goes into the
            // subject. The BehaviorSubject replays the last status to late observers, and
            // distinctUntilChanged drops repeats such as ADDED followed by ADDED.
            return statusSubject.doOnSubscribe(disposable -> subscribeTo(tokenizationSingle, disposable)).doOnDispose(this::disposeSubscription).distinctUntilChanged();
        }

        void ensureSubject() {
            // A fresh subject replaces one that has errored or completed, since a terminated
            // subject cannot emit again.
            if (statusSubject == null || statusSubject.hasThrowable() || statusSubject.hasComplete()) statusSubject = BehaviorSubject.create();
        }

        private void subscribeTo(final Single<Integer> single, final Disposable disposable) throws Exception {
            subscription = single.subscribe(this::emitStatus, this::handleError);
        }

        void emitError(Throwable error, boolean deferIfUnobserved) {
            // Does nothing before the first observation or after the subject has terminated.
            if (statusSubject != null && !statusSubject.hasComplete() && !statusSubject.hasThrowable()) {
                //without observers a deferred error is stored until the next observer subscribes
                if (deferIfUnobserved && !statusSubject.hasObservers()) this.pendingError.set(error);
                else statusSubject.onError(error);
            }
        }

        void emitStatus(int status) {
            // Same guard as emitError: statuses arriving before any observation are dropped.
            if (statusSubject != null && !statusSubject.hasComplete() && !statusSubject.hasThrowable()) {
                statusSubject.onNext(status);
            }
        }

        private void handleError(Throwable throwable) throws Exception {
            // Errors from the status Single always go straight to the subject and are never
            // deferred.
            emitError(throwable, false);
        }

        private void disposeSubscription() throws Exception {
            subscription.dispose();
        }

        Single<List<String>> getReferences() {
            // Zero or one reference, in the list shape that resolveReference expects.
            return Single.just(reference == null ? Collections.emptyList() : Collections.singletonList(reference));
        }

        boolean hasReference() {
            return reference != null;
        }

        int setReference(String value) {
            // Example: "" is stored as null and yields STATUS_AVAILABLE; "ref1" is stored and
            // yields STATUS_ADDED.
            if ("".equals(value)) value = null;
            this.reference = value;
            return value == null ? EmlSdk.STATUS_AVAILABLE : EmlSdk.STATUS_ADDED;
        }

        void updateReference(String name) {
            // Used for the wallet name callback; the status is ADDED whatever the value.
            this.reference = name;
            emitStatus(EmlSdk.STATUS_ADDED);
        }

        String getReference() {
            return reference;
        }
    }
}
