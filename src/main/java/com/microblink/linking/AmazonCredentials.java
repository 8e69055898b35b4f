package com.microblink.linking;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.microblink.core.internal.StringUtils;

/**
 * A class that holds Amazon credentials.
 */
@Keep
public final class AmazonCredentials {
    @NonNull
    private final String email;
    @NonNull
    private final String password;

    /**
     * Stores both values as given, without null or empty checks, so call has() before using them.
     */
    public AmazonCredentials(@NonNull final String email, @NonNull final String password) {
        this.email = email;
        this.password = password;
    }

    @NonNull
    public String email() {
        return email;
    }

    /**
     * Tests whether these credentials are in a valid state. Valid state means that email and password
     * fields are not null nor empty.
     *
     * @return <code>true</code> if credentials are in a valid state, <code>false</code> otherwise.
     */
    public boolean has() {
        // False if either the email or the password is null or empty. Both must be set for the
        // credentials to be usable.
        return !StringUtils.isNullOrEmpty(email) && !StringUtils.isNullOrEmpty(password);
    }

    @NonNull
    public String password() {
        return password;
    }

    /**
     * Only the email goes into the string. The password is left out.
     */
    @Override
    public String toString() {
        return "AmazonCredentials{" +
                "email='" + email + '\'' +
                '}';
    }
}
