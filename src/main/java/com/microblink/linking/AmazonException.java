package com.microblink.linking;

import androidx.annotation.Keep;

/**
 * An enum of exceptions that might happen during Amazon order retrieval.
 */
@Keep
public enum AmazonException {

    /**
     * No error.
     */
    NONE,
    /**
     * Verification code is needed.
     */
    VERIFICATION_NEEDED,
    /**
     * Parsing error occurred.
     */
    PARSING,
    /**
     * Provided password was not valid.
     */
    INVALID_PASSWORD,
    /**
     * Provided email was not valid.
     */
    INVALID_EMAIL,
    /**
     * Authentication was unsuccessful because no credentials were provided.
     */
    NO_CREDENTIALS,
    /**
     * Authentication was unsuccessful, probably due to wrong credentials provided.
     */
    UNAUTHORIZED
}
