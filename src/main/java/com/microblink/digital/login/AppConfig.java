/*
 * Holds the settings for one mail search and turns them, together with a merchant list, into the
 * Callable that runs it. The provider picks the task type. Gmail gets an ImapSearchTask driven by
 * day counts, page size and the archive flag. Every other provider gets an ImapSearchTask2 driven
 * by absolute dates. The constructor null-checks the required collaborators, so callable can use
 * them without further checks.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.microblink.core.internal.DateUtils;
import com.microblink.digital.Merchant;
import com.microblink.digital.PasswordCredentials;
import com.microblink.digital.Provider;
import com.microblink.digital.mail.CallableFactory;
import com.microblink.digital.mail.EmailMessage;
import com.microblink.digital.mail.EmailSource;
import com.microblink.digital.mail.ProviderSyncStore;
import com.microblink.digital.mail2.MailSearchService;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class AppConfig implements CallableFactory<List<EmailMessage>, List<Merchant>> {

    @NonNull
    public final Executor executor;

    @NonNull
    public final ProviderSyncStore settings;

    public final EmailSource mailService;

    @NonNull
    public final PasswordCredentials credentials;

    @NonNull
    public final Provider provider;

    public final MailSearchService searchConfig;

    public final int pageSize;

    public final int limit;

    public final boolean includeArchived;

    public final Date startDate;

    public final Date endDate;

    /**
     * limit is the fallback window used when startDate is null. startDate and endDate may be null,
     * and endDate only takes effect when startDate is also set.
     */
    public AppConfig(@NonNull final Executor executor,
                     @NonNull final ProviderSyncStore settings,
                     @NonNull final MailSearchService searchConfig,
                     @NonNull final EmailSource mailService,
                     @NonNull final PasswordCredentials credentials,
                     @NonNull final Provider provider,
                     final int limit,
                     final int pageSize,
                     final boolean includeArchived,
                     @Nullable final Date startDate,
                     @Nullable final Date endDate) {
        this.provider = Objects.requireNonNull(provider);
        this.mailService = Objects.requireNonNull(mailService);
        this.settings = Objects.requireNonNull(settings);
        this.executor = Objects.requireNonNull(executor);
        this.credentials = Objects.requireNonNull(credentials);
        this.searchConfig = Objects.requireNonNull(searchConfig);
        this.limit = limit;
        this.pageSize = pageSize;
        this.includeArchived = includeArchived;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @NonNull
    @Override
    public Callable<List<EmailMessage>> callable(@NonNull List<Merchant> merchants) {
        if (provider == Provider.GMAIL) {
            // Without a start date, limit is used directly as the day count: limit 30 gives
            // daystoFetch 30 and daystoSkip 0. An endDate without a startDate is ignored on this
            // path.
            int daystoFetch = startDate != null ? DateUtils.daysFromNow(startDate) : limit;
            int daystoSkip = startDate != null && endDate != null ? DateUtils.daysFromNow(endDate) : 0;
            return new ImapSearchTask(executor, searchConfig, mailService, credentials, provider, merchants, daystoFetch, pageSize, includeArchived, daystoSkip);
        } else {
            // Without a start date, the provider sync store derives the fetch date from limit and
            // skipDate stays null even if endDate is set. With a start date, both dates pass
            // through unchanged.
            Date fetchDate = startDate == null ? settings.getSyncDate(provider, limit) : startDate;
            Date skipDate = startDate == null ? null : endDate;
            return new ImapSearchTask2(executor, mailService, credentials, provider, merchants, fetchDate, skipDate);
        }
    }

}
