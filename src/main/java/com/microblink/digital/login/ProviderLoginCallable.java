/*
 * Runs a login, or a reset when no credentials are given, against the email source as a Callable
 * that reports its outcome as a Boolean instead of throwing.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;


import com.microblink.core.Timberland;
import com.microblink.digital.PasswordCredentials;
import com.microblink.digital.mail.EmailSource;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class ProviderLoginCallable implements Callable<Boolean> {

    @NonNull
    public final EmailSource loginService;
    @androidx.annotation.Nullable
    public final PasswordCredentials credentials;

    public ProviderLoginCallable(@NonNull EmailSource loginService,
                                 @androidx.annotation.Nullable PasswordCredentials credentials) {
        this.loginService = Objects.requireNonNull(loginService);
        this.credentials = credentials;
    }

    @Override
    public Boolean call() throws Exception {
        try {
            if (credentials != null)
                return loginService.authenticate(credentials);

            loginService.reset();

            return true;
        } catch (Exception e) {
            Timberland.e(e);

            return false;
        }
    }
}
