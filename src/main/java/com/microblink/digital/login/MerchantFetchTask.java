/*
 * Wraps one mail search request as a Callable so it can be submitted to an executor. Every object
 * argument is checked for null and stored at construction. call() then passes all the fields
 * unchanged to the search service, which does the actual work and returns the messages.
 * maxResults, forceRefresh and offset are not validated here, so their accepted ranges are
 * whatever the service allows.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;

import com.microblink.digital.Merchant;
import com.microblink.digital.PasswordCredentials;
import com.microblink.digital.Provider;
import com.microblink.digital.mail2.MailMessages;
import com.microblink.digital.mail2.MailSearchService;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

public final class MerchantFetchTask implements Callable<MailMessages> {
    @NonNull public final Provider provider;
    @NonNull public final MailSearchService fetcher;
    @NonNull public final List<Merchant> merchants;
    @NonNull public final PasswordCredentials credentials;
    @NonNull public final String email;
    public final int maxResults;
    public final boolean forceRefresh;
    public final int offset;

    /**
     * Creates new fetch operation.
     *
     * @param merchants   merchants to search
     * @param fetcher     fetcher
     * @param provider    mail provider
     * @param credentials credentials
     * @param email       user account email
     * @param maxResults  max results
     * @param forceRefresh refresh messages
     * @param offset offset
     */
    public MerchantFetchTask(@NonNull List<Merchant> merchants,
                             @NonNull Provider provider,
                             @NonNull MailSearchService fetcher,
                             @NonNull PasswordCredentials credentials,
                             @NonNull String email,
                             int maxResults, boolean forceRefresh, int offset) {
        // Null arguments fail here with a NullPointerException on the caller's thread, rather than
        // later when the task runs on a worker thread.
        this.merchants = Objects.requireNonNull(merchants);
        this.provider = Objects.requireNonNull(provider);
        this.fetcher = Objects.requireNonNull(fetcher);
        this.credentials = Objects.requireNonNull(credentials);
        this.email = Objects.requireNonNull(email);
        this.maxResults = maxResults;
        this.forceRefresh = forceRefresh;
        this.offset = offset;
    }

    @Override public MailMessages call() throws Exception {
        // Any exception from the service propagates out of call; when the task runs through an
        // ExecutorService, the Future rethrows it wrapped in an ExecutionException.
        return fetcher.fetchMessages(credentials, provider, email, merchants, maxResults, forceRefresh, offset);
    }
}
