package com.microblink.digital;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;

import annotations.Nullable2;

/**
 * Carries what a caller needs to resume Gmail sign-in: request code, sign-in intent and the Play
 * services error.
 */
public final class GmailAuthException extends Exception {

    public final int requestCode;
    @Nullable2 public final Intent signInIntent;
    @Nullable2 public final ApiException apiExceptionCode;

    public GmailAuthException(@NonNull String message) {
        // Message-only form leaves request code at 0 and both the intent and API exception null.
        this(message, 0, null, null);
    }

    @Nullable2
    public ApiException getApiExceptionCode() {
        return apiExceptionCode;
    }

    /** @noinspection unused*/
    public int getRequestCode() {
        return requestCode;
    }

    @Nullable2
    public Intent getSignInIntent() {
        return signInIntent;
    }

    public GmailAuthException(@NonNull String message, int requestCode, @Nullable2 ApiException apiException, @Nullable2 Intent intent) {
        super(message);
        this.requestCode = requestCode;
        this.signInIntent = intent;
        this.apiExceptionCode = apiException;
    }
}
