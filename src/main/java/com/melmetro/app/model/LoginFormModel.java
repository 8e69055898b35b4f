/*
 * Holds the email and password typed into a login form, plus an optional error message. It also
 * gives non-blank checks for both fields.
 */
package com.melmetro.app.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

public class LoginFormModel extends BaseObservable {

    @Bindable
    @NonNull
    public String email;

    @Bindable
    @NonNull
    public String password;

    /**
     * May be null; unlike email and password it has no not-null annotation and is filled only
     * through setErrorMessage.
     */
    public String errorMessage;

    public LoginFormModel(@NonNull final String email, @NonNull final String password) {
        this.email = email;
        this.password = password;
    }

    @NonNull
    public String getEmail() {
        return email;
    }

    @NonNull
    public String getPassword() {
        return password;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isEmailValid() {
        // Trims before checking, so whitespace-only input is invalid. Example: "  " trims to "",
        // isEmpty returns true, and this returns false. A null email throws NullPointerException
        // at trim().
        return !TextUtils.isEmpty(getEmail().trim());
    }

    public boolean isPasswordValid() {
        return !TextUtils.isEmpty(getPassword().trim());
    }

    public void setEmail(@NonNull final String email) {
        this.email = email;
    }

    public void setPassword(@NonNull final String password) {
        this.password = password;
    }

    public void setErrorMessage(String mError) {
        this.errorMessage = mError;
    }
}
