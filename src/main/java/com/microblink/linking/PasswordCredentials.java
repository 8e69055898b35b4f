/*
 * Holds a username and password pair, rejecting nulls at construction and masking the password in
 * its string form.
 */
package com.microblink.linking;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.Objects;

@Keep
public class PasswordCredentials {

    /**
     * Marked transient so that Java serialization, and Gson, which skips transient fields by
     * default, leave the credentials out.
     */
    @NonNull
    private final transient String username;
    @NonNull
    private final transient String password;

    public PasswordCredentials(@NonNull String username, @NonNull String password) {
        this.username = Objects.requireNonNull(username);
        this.password = Objects.requireNonNull(password);
    }

    @NonNull
    public String password() {
        return password;
    }

    @Override
    public String toString() {
        return "PasswordCredentials{" +
                "username='" + username + '\'' +
                ", password='****'" +
                '}';
    }

    @NonNull
    public String username() {
        return username;
    }
}
