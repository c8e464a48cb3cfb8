/*
 * Change-PIN screen that steps through three requests to the PinService. Opening it fetches the
 * phone number and shows the send button. The send button calls initiatePin, the code button calls
 * verifyOtp, and the PIN button calls submitPinOtp with both the code and the PIN. Each answer is
 * a step number that showStep turns into the next set of visible views. An unauthorized error
 * marks the flow cancelled and closes the screen; any other error is shown. Both buttons stay
 * disabled until their input has the required length.
 */
package com.evvemex.sdk;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvemex.sdk.exception.EmlApiException;
import com.evvemex.sdk.util.EmptyTextWatcher;
import com.evvemex.sdk.util.HexUtils;

/**
 * Change-PIN screen: sends a code to the card's phone number, checks it and sends the new PIN
 */
public class PinActivity extends BaseActivity {
    private static final int CODE_LENGTH = 6;
    private static final int PIN_LENGTH = 4;

    private PinService pinService;
    private TextView messageView, errorView;
    private View sendButton, codeButton, pinButton;
    private EditText codeInput, pinInput;

    /**
     * Must be called before onCreate, which uses pinService as soon as the layout is set, and
     * before any error reaches showError, which uses the logger.
     */
    void initDependencies(PinService pinService, SdkLogger logger) {
        super.setLogger(logger);
        this.pinService = pinService;
    }

    @Override
    int getLayoutResId() {
        return R.layout.pin;
    }

    @Override
    protected void initViews() {
        super.initViews();

        messageView = findViewById(R.id.messageView);
        errorView = findViewById(R.id.errorView);
        sendButton = findViewById(R.id.sendButton);
        codeButton = findViewById(R.id.codeButton);
        pinButton = findViewById(R.id.pinButton);
        codeInput = findViewById(R.id.codeInput);
        pinInput = findViewById(R.id.pinInput);

        // accentColor is already set here because BaseActivity.onCreate reads the extras before it
        // calls initViews.
        ColorStateList tint = ColorStateList.valueOf(accentColor);
        sendButton.setBackgroundTintList(tint);
        codeButton.setBackgroundTintList(tint);
        pinButton.setBackgroundTintList(tint);

        sendButton.setOnClickListener(this::onSendClick);
        codeButton.setOnClickListener(this::onCodeClick);
        pinButton.setOnClickListener(this::onPinClick);
        // The code and PIN buttons start disabled and are enabled only when their input reaches 6
        // and 4 characters as checked by HexUtils.hasLength.
        codeInput.addTextChangedListener(enableOnLength(codeButton, CODE_LENGTH));
        pinInput.addTextChangedListener(enableOnLength(pinButton, PIN_LENGTH));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, so the views exist before the phone number can arrive.
        addDisposable(pinService.getPhoneNumber(companyId, eaId, processor)
            .subscribe(this::showPhoneNumber, this::showError));
    }

    @Override
    protected void completeFlow() {
        // The back button, through BaseActivity, cancels the PIN flow in the service before
        // closing.
        pinService.cancelPin();
        finish();
    }

    private TextWatcher enableOnLength(View button, int length) {
        // The button is disabled while the listener is set up, so it stays off until the text
        // first changes to a valid length.
        button.setEnabled(false);
        return new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checked on every change, so deleting a character disables the button again.
                button.setEnabled(HexUtils.hasLength(s, length));
            }
        };
    }

    private void showPhoneNumber(String phoneNumber) {
        hideLoader();
        messageView.setText(getString(R.string.emlSdkPinCodeSentTo, phoneNumber));
        sendButton.setVisibility(View.VISIBLE);
    }

    private void onSendClick(View view) {
        addDisposable(pinService.initiatePin(companyId, eaId, processor)
            .subscribe(this::showStep, this::showError));
    }

    private void onCodeClick(View view) {
        addDisposable(pinService.verifyOtp(companyId, eaId, processor, codeInput.getText().toString())
            .subscribe(this::showStep, this::showError));
    }

    private void onPinClick(View view) {
        // The verified code is sent again with the PIN, which is why step 5 disables the code
        // input instead of clearing it.
        addDisposable(pinService.submitPinOtp(companyId, eaId, processor, codeInput.getText().toString(),
            pinInput.getText().toString())
            .subscribe(this::showStep, this::showError));
    }

    private void showStep(int step) {
        errorView.setVisibility(View.GONE);
        // For example, an answer of 4 shows the code input, an answer of 5 shows the PIN input,
        // and any other number closes the screen.
        if (step == 4) {
            sendButton.setVisibility(View.GONE);
            codeInput.setVisibility(View.VISIBLE);
            codeButton.setVisibility(View.VISIBLE);
        }
        else if (step == 5) {
            // Disabling keeps the verified code from being edited before it is submitted with the
            // PIN.
            codeInput.setEnabled(false);
            codeButton.setVisibility(View.GONE);
            pinInput.setVisibility(View.VISIBLE);
            pinButton.setVisibility(View.VISIBLE);
        }
        else {
            finish();
        }
    }

    private void showError(Throwable throwable) {
        logger.logException("PIN error: " + throwable.getMessage(), throwable);
        if (throwable instanceof EmlApiException && ((EmlApiException) throwable).isUnauthorized()) {
            // setCancelled is used here instead of cancelPin, and the screen closes without
            // showing the error.
            pinService.setCancelled();
            finish();
            return;
        }
        // The loader is hidden here too, since a failed phone number request leaves it showing.
        hideLoader();
        // An EmlApiException shows its description and any other error its message, which may be
        // null.
        errorView.setText(throwable instanceof EmlApiException
            ? ((EmlApiException) throwable).getDescription() : throwable.getMessage());
        errorView.setVisibility(View.VISIBLE);
    }
}
