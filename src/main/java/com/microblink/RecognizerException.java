/*
 * Unchecked exception for scanning failures. The dispatcher wraps any exception caught while
 * dispatching in it. Only the constructor taking a message and a RecognizerResult attaches a
 * result.
 */
package com.microblink;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

/**
 * RecognizerException is thrown when errors occur during scanning
 */
public class RecognizerException extends RuntimeException {

    static final long serialVersionUID = 1L;

    private RecognizerResult results;

    public RecognizerException() {
    }

    /**
     * Null unless the exception was built with the constructor that takes a RecognizerResult.
     */
    @Nullable
    public RecognizerResult getResults() {
        return results;
    }

    public RecognizerException(@NonNull final String message) {
        super(message);
    }

    public RecognizerException(
            @NonNull final String message,
            @NonNull final RecognizerResult pocrParseResults
    ) {
        super(message);
        this.results = pocrParseResults;
    }

    public RecognizerException(
            @NonNull final String message,
            @NonNull final Throwable cause
    ) {
        super(message, cause);
    }

    public RecognizerException(@NonNull final Throwable cause) {
        super(cause);
    }

}
