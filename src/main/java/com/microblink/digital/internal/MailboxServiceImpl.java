/*
 * Turns email messages into form fields with PelmedorRequestMapper, posts them synchronously to a
 * fixed scraping URL and returns the parsed mailboxes. The ScrapeReceiptLogger is called with
 * start and stop around the network call. It also receives a log entry with the fields, mailboxes,
 * status code and error text for every outcome, including thrown exceptions, which are logged with
 * code 0. Every failure path returns an empty list instead of null.
 */
package com.microblink.digital.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.services.Mailbox;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.digital.mail.EmailMessage;
import com.microblink.digital.mail.PelmedorRequestMapper;
import com.microblink.digital.mail.ScrapeReceiptLogger;
import com.microblink.digital.internal.services.ScrapeRemoteService;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

public final class MailboxServiceImpl implements MailboxService {
    /**
     * Receives the start and stop calls around each request and one result log per scrape.
     */
    @NonNull public final ScrapeReceiptLogger callback;
    @NonNull public final Context appContext;

    public MailboxServiceImpl(@NonNull Context context, @NonNull ScrapeReceiptLogger callback) {
        this.appContext = Objects.requireNonNull(context).getApplicationContext();
        this.callback = callback;
    }

    public final void reportResult(@NonNull Map<String, String> fields, List<Mailbox> mailboxes, int responseCode, String errorMessage) {
        if (callback != null) {
            callback.enqueueLog(fields, mailboxes, responseCode, errorMessage);
        }
    }

    @androidx.annotation.WorkerThread
    @NonNull
    @Override
    public List<Mailbox> scrape(@NonNull String country, @NonNull List<EmailMessage> messages, boolean hasUser, boolean tryAggregatorFix) {
        // A null or empty country falls back to "US" before the fields are built, so the mapper
        // always gets a value.
        if (StringUtils.isNullOrEmpty(country)) {
            country = "US";
        }

        Map<String, String> fields = new PelmedorRequestMapper(appContext, hasUser, country, tryAggregatorFix).transform(messages);

        try {
            Call<List<Mailbox>> call = ServiceGenerator.getInstance()
                    .createService(ScrapeRemoteService.class)
                    .scrape("https://licensing.service.example/api/emails/scrape_e_receipt", fields);

            callback.start();
            Response<List<Mailbox>> response = call.execute();
            callback.stop();

            if (response.isSuccessful()) {
                List<Mailbox> mailboxes = response.body();
                reportResult(fields, mailboxes, response.code(), null);
                // A 2xx response with no body is logged with null mailboxes but still returned as
                // an empty list, which keeps the non-null contract.
                return mailboxes != null ? mailboxes : new ArrayList<>();
            } else {
                String errorMessage = ServiceGenerator.getInstance().errorMessage(response.errorBody());
                reportResult(fields, null, response.code(), errorMessage);
                Timberland.e(errorMessage);
            }
        } catch (Exception e) {
            Timberland.e(e);
            // Code 0 marks that no HTTP response was obtained, which separates transport or
            // parsing failures from error statuses in the log.
            reportResult(fields, null, 0, e.getLocalizedMessage());
        }
        return CollectionUtils.newArrayList(new Mailbox[0]);
    }
}
