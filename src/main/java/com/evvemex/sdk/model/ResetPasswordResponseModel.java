/*
 * Extends the login response with flags that say whether a verification code or a new password is
 * still needed before the reset is finished.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.entity.ResetPasswordEntity;

import java.util.List;

public class ResetPasswordResponseModel extends LoginResponseModel implements ResetPasswordEntity {

    private boolean codeRequired;
    private boolean passwordRequired;

    public ResetPasswordResponseModel() {
    }

    public ResetPasswordResponseModel(String accessToken, List<CardModel> cards, boolean codeRequired, boolean passwordRequired) {
        super(accessToken, cards);
        this.codeRequired = codeRequired;
        this.passwordRequired = passwordRequired;
    }

    @Override
    public boolean isCodeRequired() {
        return codeRequired;
    }

    @Override
    public boolean isComplete() {
        // Complete only when neither flag is set and a token exists. For example, a response with
        // a token but with codeRequired set to true still gives false.
        return !codeRequired && !passwordRequired && super.isComplete();
    }

    @Override
    public boolean isPasswordRequired() {
        return passwordRequired;
    }
}
