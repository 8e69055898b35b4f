/*
 * Holds an email, an optional name and an access token as an immutable value exposed through
 * accessor methods.
 */
package com.microblink.digital;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.util.Objects;

@Keep
public final class TokenCredentials {

    /**
     * All three fields are transient, so Java serialization and Gson with its default settings
     * skip them.
     */
    @NonNull
    private final transient String email;

    @Nullable
    private final transient String name;

    @NonNull
    private final transient String accessToken;

    /**
     * Only accessToken is checked for null; email is stored as given.
     */
    public TokenCredentials(
            @NonNull String email,
            @Nullable String name,
            @NonNull String accessToken) {
        this.email = email;
        this.name = name;
        Objects.requireNonNull(accessToken);
        this.accessToken = accessToken;
    }

    @NonNull
    public String accessToken() {
        return accessToken;
    }

    @NonNull
    public String email() {
        return email;
    }

    @Nullable
    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "TokenCredentials{" +
                "email='" + email + "'" +
                ", name='" + name + "'" +
                ", accessToken='" + accessToken + "'" +
                '}';
    }
}
