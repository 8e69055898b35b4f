/*
 * Wraps one account's credentials and answers enrollment and setup-status queries for it, using a
 * UrlProvider chosen from the credentials' provider at construction. Both methods handle only
 * Gmail and throw IllegalArgumentException for any other provider.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;

import com.microblink.digital.PasswordCredentials;
import com.microblink.digital.Provider;
import com.microblink.digital.ProviderSetupResults;

import java.util.Objects;

public final class EventLogger {

    @NonNull
    public final PasswordCredentials credentials;

    @NonNull
    public final UrlProvider service;

    public EventLogger(@NonNull final PasswordCredentials credentials) {
        this.credentials = Objects.requireNonNull(credentials);
        // createService throws IllegalStateException for providers other than Gmail, AOL and
        // Yahoo, so construction fails for those before any method can be called.
        this.service = VideoRequestScope.createService(this.credentials.provider());
    }

    @NonNull
    public String enroll() {
        if (this.credentials.provider() == Provider.GMAIL) {
            return this.service.enrollmentUrl();
        } else {
            throw new IllegalArgumentException(this.credentials.provider() + " not supported for enrollment!");
        }
    }

    @NonNull
    public ProviderSetupResults setupStatus() {
        if (this.credentials.provider() == Provider.GMAIL) {
            // Gmail status is fixed at LSA_ENABLED without consulting the service.
            return ProviderSetupResults.LSA_ENABLED;
        } else {
            throw new IllegalArgumentException(this.credentials.provider() + " not supported for status!");
        }
    }

}
