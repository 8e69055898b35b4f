/*
 * Wraps one SummaryService.summarize call as a Callable so it can be run on an executor. All
 * inputs are fixed and null-checked when it is built, and any exception from the service is logged
 * and turned into a null result.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.microblink.core.ScanResults;
import com.microblink.core.Timberland;
import com.microblink.core.internal.services.Mailbox;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class SummaryTask implements Callable<String> {

    @NonNull
    public final SummaryService service;

    @NonNull
    public final ScanResults results;

    @NonNull
    public final Mailbox mailbox;

    @NonNull
    public final String language;

    /**
     * Passed to summarize as its templateId argument.
     */
    public final int limit;

    public SummaryTask(@NonNull SummaryService service,
                       @NonNull ScanResults results,
                       @NonNull Mailbox mailbox,
                       @NonNull String language,
                       int limit) {
        this.service = Objects.requireNonNull(service);
        this.results = Objects.requireNonNull(results);
        this.mailbox = Objects.requireNonNull(mailbox);
        this.language = Objects.requireNonNull(language);
        this.limit = limit;
    }

    @Override
    public String call() {
        try {
            return service.summarize(results, mailbox, language, limit);
        } catch (Exception e) {
            Timberland.e(e);
        }
        // Reached only after an exception, so callers get null instead of a failed call.
        return null;
    }
}
