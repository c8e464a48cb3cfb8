/*
 * Base of the request handlers. handleResponse turns a Retrofit response into its body by passing
 * it through the ErrorHandler first, so an error response can end the Single with an exception
 * instead of a value. Work runs on subscribeScheduler and results arrive on observeScheduler, and
 * applyCompletableSchedulers gives a Completable the same threads. getAccentColor chooses the
 * accent colour a screen uses.
 */
package com.evvemex.sdk;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.evvemex.sdk.entity.DisplayEntity;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import retrofit2.Response;

/**
 * Base of the request handlers: runs the API calls on the schedulers and turns error responses into exceptions
 */
abstract class BaseRequestHandler {

    protected final CardApi cardApi;
    protected final Scheduler subscribeScheduler;
    protected final Scheduler observeScheduler;
    protected final SdkLogger logger;
    private final ErrorHandler errorHandler;

    BaseRequestHandler(CardApi cardApi, Scheduler subscribeScheduler, Scheduler observeScheduler,
                       ErrorHandler errorHandler, SdkLogger logger) {
        this.cardApi = cardApi;
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;
        this.errorHandler = errorHandler;
        this.logger = logger;
    }

    <T> Single<T> handleResponse(Single<Response<T>> response) {
        // Because subscribeOn moves the upstream work, the map also runs on subscribeScheduler,
        // and observeOn after it delivers the body or the error on observeScheduler; an exception
        // thrown in the map becomes onError.
        return response
                .map(this::toBody)
                .subscribeOn(subscribeScheduler)
                .observeOn(observeScheduler);
    }

    Completable applyCompletableSchedulers(Completable completable) {
        return completable
                .subscribeOn(subscribeScheduler)
                .observeOn(observeScheduler);
    }

    /**
     * The explicit colour int wins over the resource, and the resource over the default; for
     * example, a display with both set gives its accent colour int, and a null display gives
     * emlDefaultAccentColor.
     */
    int getAccentColor(DisplayEntity display, Context context) {
        if (display != null && display.getAccentColor() != null) {
            return display.getAccentColor();
        }
        if (display != null && display.getAccentColorRes() != null) {
            return ContextCompat.getColor(context, display.getAccentColorRes());
        }
        return ContextCompat.getColor(context, R.color.emlDefaultAccentColor);
    }

    private <T> T toBody(Response<T> response) {
        this.errorHandler.handleErrorResponse(response);
        // A null body makes RxJava's map signal a NullPointerException instead of a value.
        return response.body();
    }
}
