/*
 * Password-reset request holding a phone number, verification code and new password. Platform is
 * always set to "android".
 */
package com.evvemex.sdk.model;

public class ResetPasswordRequestModel {
    private final String phoneNumber;
    private final String verificationCode;
    private final String platform;
    private final String password;

    public ResetPasswordRequestModel(String phoneNumber, String verificationCode, String password) {
        // Every instance gets the same platform value, which is why equals leaves it out.
        this.platform = "android";
        this.phoneNumber = phoneNumber;
        this.verificationCode = verificationCode;
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ResetPasswordRequestModel.class != o.getClass()) return false;

        ResetPasswordRequestModel that = (ResetPasswordRequestModel) o;

        // phoneNumber is compared without a null check, so it must be non-null on this instance.
        // hashCode likewise calls phoneNumber.hashCode() directly, while the other two fields are
        // handled null-safely.
        if (!phoneNumber.equals(that.phoneNumber)) return false;
        if (verificationCode != null ? !verificationCode.equals(that.verificationCode) : that.verificationCode != null)
            return false;
        return password != null ? password.equals(that.password) : that.password == null;
    }

    @Override
    public int hashCode() {
        // platform is final and same, so not needed
        int result = phoneNumber.hashCode();
        result = 31 * result + (verificationCode != null ? verificationCode.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }
}
