package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.microblink.core.ScanResults;
import com.microblink.digital.Provider;

import java.util.List;
import java.util.concurrent.Executor;

/**
 *  Builder which allows configuration of used services to build product of that builder
 */
public interface ReceiptFetchBuilder {

    /**
     * Sets an account id.
     *
     * @param accountId        id of user's account
     *
     * @return current builder instance
     */
    @NonNull
    ReceiptFetchBuilder withAccountId(@NonNull String accountId);

    /**
     * Builds the client; the flag chooses whether the default host is used.
     */
    @NonNull
    SummaryClient build(boolean useDefaultHost);

    @NonNull
    ReceiptFetchBuilder withProductMatching(boolean productMatching);

    @NonNull
    ReceiptFetchBuilder withRawHtml(boolean includeImages);

    /**
     * Fetches receipts for the given messages on the given executor and completes with the
     * results.
     */
    @NonNull
    Task<List<ScanResults>> scheduleFetch(@NonNull Executor executor, @NonNull Provider provider,
                                                 @NonNull List<EmailMessage> messages);
    void destroy();
}
