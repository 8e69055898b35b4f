package com.microblink;

import androidx.annotation.NonNull;

/**
 * Exception which is thrown if licence key provided for SDK is invalid.
 */
@SuppressWarnings("unused")
public class InvalidLicenceException extends RuntimeException {

    /**
     * Keeps serialized instances compatible as long as the value stays the same.
     */
    static final long serialVersionUID = 1L;

    public InvalidLicenceException() {
        super();
    }

    public InvalidLicenceException(@NonNull String e) {
        super(e);
    }

    public InvalidLicenceException(@NonNull String e, @NonNull Throwable throwable) {
        super(e, throwable);
    }

    public InvalidLicenceException(@NonNull Throwable throwable) {
        super(throwable);
    }
}
