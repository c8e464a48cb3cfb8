/*
 * Provides no-op bodies for the before and after callbacks of TextWatcher, so subclasses implement
 * only onTextChanged.
 */
package com.evvemex.sdk.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher with empty before/after change callbacks
 */
public abstract class EmptyTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }
}
