/*
 * Carries a username and password as a request value, with no getters. Equality and hashing use
 * both fields, each compared null-safely so that two nulls match.
 */
package com.evvemex.sdk.model;

public class LoginRequestModel {

    private String username;
    private String password;

    public LoginRequestModel(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only an exact class match qualifies, so a subclass instance never equals this type.
        if (o == null || LoginRequestModel.class != o.getClass()) return false;

        LoginRequestModel that = (LoginRequestModel) o;

        if (username != null ? !username.equals(that.username) : that.username != null)
            return false;
        return password != null ? password.equals(that.password) : that.password == null;
    }

    @Override
    public int hashCode() {
        int result = username != null ? username.hashCode() : 0;
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }
}
