/*
 * An immutable result of a credential check: a URL supplied by the caller, whether the credentials
 * verified, and a setup result.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;

import com.microblink.digital.ProviderSetupResults;

import java.util.Objects;

public final class VerificationStatus {

    @NonNull
    public final String url;
    public final boolean verified;
    @NonNull
    public final ProviderSetupResults results;

    /**
     * url and results are checked for null; verified is a plain flag.
     */
    public VerificationStatus(
            @NonNull String url,
            boolean verified,
            @NonNull ProviderSetupResults results) {
        Objects.requireNonNull(url);
        this.url = url;
        this.verified = verified;
        Objects.requireNonNull(results);
        this.results = results;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    /**
     * equals is not overridden, so two statuses with equal fields still compare as unequal.
     */
    @Override
    public String toString() {
        return "VerificationStatus{" +
                "url='" + url + '\'' +
                ", verified=" + verified +
                ", results=" + results +
                '}';
    }

    public boolean isVerified() {
        return verified;
    }

    @NonNull
    public ProviderSetupResults getResults() {
        return results;
    }
}
