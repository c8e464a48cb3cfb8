/*
 * Base of the SDK's screens. onCreate reads the company, account and processor ids and the accent
 * colour from the intent extras before setting the layout, so a subclass's initViews can already
 * use them. Subscriptions given to addDisposable live until onDestroy, which disposes them all and
 * cancels all AnimationHelper animations. The back button runs the subclass's completeFlow instead
 * of the default behaviour.
 */
package com.evvemex.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.evvemex.sdk.util.AnimationHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the SDK's screens: reads the card from the extras and holds the subscriptions until destroyed
 */
public abstract class BaseActivity extends FragmentActivity {
    protected SdkLogger logger;
    protected String companyId, eaId, processor;
    protected int accentColor;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        companyId = intent.getStringExtra("cid");
        eaId = intent.getStringExtra("eaid");
        processor = intent.getStringExtra("processor");
        // A missing extra gives 0, which as a colour int is fully transparent.
        accentColor = intent.getIntExtra("accentColor", 0);

        // The extras are read first because initViews runs inside this call and may use them.
        setContentView(getLayoutResId());
        initViews();
    }

    abstract int getLayoutResId();

    protected void initViews() {
    }

    protected abstract void completeFlow();

    void setLogger(SdkLogger logger) {
        this.logger = logger;
    }

    void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    void hideLoader() {
        // The layout must contain a view with id loadingView, or findViewById returns null and
        // this throws.
        findViewById(R.id.loadingView).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen closes only if completeFlow finishes it.
        completeFlow();
    }

    @Override
    protected void onDestroy() {
        // Disposing here means no answer arriving after the screen is destroyed can touch its
        // views.
        disposables.dispose();
        AnimationHelper.cancelAll();
        super.onDestroy();
    }
}
