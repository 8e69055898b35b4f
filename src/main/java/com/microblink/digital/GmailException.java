package com.microblink.digital;

import android.app.PendingIntent;

import androidx.annotation.Nullable;

/**
 * The primary exception thrown by the {@link GmailClient}.
 *
 * GmailException.statusCode will provide an error status for google's api. If the status code
 * is -1, no google sign in status was provided.
 *
 * If this exception is a Google Sign In exception, you may call {@link GmailException#resolution()}
 * to recover a sign in action from the gmail api.
 */
public final class GmailException extends Exception {

    /**
     * The google sign in status code, or -1 if none was provided
     */
    public final int statusCode;
    /**
     * The resolution that should be provided if the exception requires further user interaction
     */
    @Nullable
    public final PendingIntent resolutionIntent;

    /**
     * statusCode is GmailClient.GOOGLE_NO_STATUS_CODE when the sign-in result had no status;
     * resolutionIntent may be null.
     */
    public GmailException(int statusCode, @Nullable String message, @Nullable  PendingIntent resolutionIntent) {
        super(message);
        this.statusCode = statusCode;
        this.resolutionIntent = resolutionIntent;
    }

    /**
     * Provides a pending intent for the user to interact with, which may allow recovery of signing in google.
     *
     * @return A PendingIntent which may allow recovery of signing in google, may be null.
     */
    @Nullable
    public PendingIntent resolution() {
        return resolutionIntent;
    }

}
