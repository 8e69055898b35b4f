/*
 * Builds, for each batch of merchants, a Callable that searches a Gmail account for those
 * merchants' messages within a date window. The client, the dates and the application context are
 * fixed at construction and shared by every Callable this factory creates, so all batches search
 * the same account over the same range.
 */
package com.microblink.digital.login;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.api.services.gmail.Gmail;
import com.microblink.digital.Merchant;
import com.microblink.digital.mail.CallableFactory;
import com.microblink.digital.mail.EmailMessage;
import com.microblink.digital.mail.GmailMessageFetcher;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

public final class GmailMerchantTaskFactory implements CallableFactory<List<EmailMessage>, List<Merchant>> {
    @Nullable public final Date endDate;
    @NonNull public final Date startDate;
    @NonNull public final Gmail gmailClient;
    @NonNull public final Context appContext;

    public GmailMerchantTaskFactory(@NonNull Context context,
                             @NonNull Gmail gmailClient,
                             @NonNull Date startDate,
                             @Nullable Date endDate) {
        this.gmailClient = gmailClient;
        this.startDate = startDate;
        this.endDate = endDate;
        // Only the application context is kept, so the fetch tasks never hold an Activity;
        // requireNonNull makes a null context fail here instead of later inside a task.
        appContext = Objects.requireNonNull(context).getApplicationContext();
    }

    @NonNull
    @Override public Callable<List<EmailMessage>> callable(@NonNull List<Merchant> merchants) {
        // A new fetcher is created on every call, so each Callable carries its own merchant list;
        // a null endDate is passed through unchanged.
        return new GmailMessageFetcher(appContext, gmailClient, merchants, startDate, endDate);
    }
}
