/*
 * Exception for a failed Google sign-in that can carry a request code, a sign-in Intent and an
 * ApiException for the caller to act on; the message-only constructor sets the code to 0 and both
 * objects to null.
 */
package com.microblink.digital;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;

import androidx.annotation.Nullable;

public final class GmailAuthException extends Exception {

    public final int requestCode;
    @Nullable public final Intent signInIntent;
    @Nullable public final ApiException apiExceptionCode;

    public GmailAuthException(@NonNull String message) {
        this(message, 0, null, null);
    }

    @Nullable
    public ApiException getApiExceptionCode() {
        return apiExceptionCode;
    }

    /** @noinspection unused*/
    public int getRequestCode() {
        return requestCode;
    }

    @Nullable
    public Intent getSignInIntent() {
        return signInIntent;
    }

    /**
     * The fields are public and final, so the getters and direct field reads always return the
     * same values.
     */
    public GmailAuthException(@NonNull String message, int requestCode, @Nullable ApiException apiException, @Nullable Intent intent) {
        super(message);
        this.requestCode = requestCode;
        this.signInIntent = intent;
        this.apiExceptionCode = apiException;
    }
}
