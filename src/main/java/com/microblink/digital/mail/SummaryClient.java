/*
 * Fetches emailed receipts for a provider and turns them into scan results by chaining Play
 * Services tasks. searchMerchants loads merchants, searches mail in sender chunks, maps hits to
 * messages, fetches each mailbox on the client's own executor, then summarizes and enriches.
 * scheduleFetch runs only the fetch and summary stages, for messages already known. Builder-style
 * setters fill fields that the stages read, so they should be set before a fetch starts. After
 * destroy, pipelines stop scheduling mailbox fetches.
 */
package com.microblink.digital.mail;

import android.content.Context;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.ScanResults;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.services.Mailbox;
import com.microblink.core.internal.services.ReceiptService;
import com.microblink.digital.Merchant;
import com.microblink.digital.Provider;
import com.microblink.digital.internal.MailboxService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * This class implements the receipt fetch client.
 */
public final class SummaryClient implements ReceiptFetchBuilder {

    /**
     * Set by withRawHtml and passed to the summary and enrichment stages.
     */
    public boolean includeDetails = false;

    /**
     * Set by withProductMatching and passed to the summary and enrichment stages.
     */
    public boolean enabled = false;

    @NonNull
    public final Context appContext;

    /**
     * Owned by the client: every mailbox fetch runs here, while the executor handed to each
     * pipeline runs only its continuations; destroy shuts this one down.
     */
    @NonNull
    public final ExecutorService executor;

    @NonNull
    public final MailboxService mailboxService;

    @NonNull
    public final ReceiptService receiptService;

    @NonNull
    public final SummaryService summaryService;

    /**
     * Handed to MerchantEmailMapper when searchMerchants builds its chain; stays null unless
     * setMerchants is called.
     */
    @Nullable
    public Map<String, Merchant> merchants;

    /**
     * Records, per provider, when the last sync finished; written only by searchMerchants.
     */
    @NonNull
    public final ProviderSyncStore syncTracker;

    /**
     * Defaults to "US"; changed through withAccountId and given to each mailbox fetch and summary
     * stage.
     */
    @NonNull
    public String countryCode = "US";

    public boolean verbose = false;

    public SummaryClient(@NonNull Context appContext,
                         @NonNull ExecutorService executor,
                         @NonNull ProviderSyncStore syncTracker,
                         @NonNull MailboxService mailboxService,
                         @NonNull SummaryService summaryService,
                         @NonNull ReceiptService receiptService) {
        this.mailboxService = Objects.requireNonNull(mailboxService);
        this.summaryService = Objects.requireNonNull(summaryService);
        this.syncTracker = Objects.requireNonNull(syncTracker);
        this.executor = Objects.requireNonNull(executor);
        this.receiptService = Objects.requireNonNull(receiptService);
        // Keeping only the application context avoids holding a shorter-lived context such as an
        // Activity.
        this.appContext = Objects.requireNonNull(appContext).getApplicationContext();
    }

    @Override
    public void destroy() {
        try {
            // shutdownNow interrupts running fetches; pipelines then see isShutdown, log it and
            // schedule no more fetches.
            executor.shutdownNow();
        } catch (Exception t) {
            Timberland.e(t);
        }
    }

    @NonNull
    @Override
    public SummaryClient withProductMatching(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @NonNull
    @Override
    public SummaryClient withRawHtml(boolean includeDetails) {
        this.includeDetails = includeDetails;
        return this;
    }

    @NonNull
    @Override
    public SummaryClient withAccountId(@NonNull String countryCode) {
        // The argument is stored as the country code; null throws at once.
        this.countryCode = Objects.requireNonNull(countryCode);
        return this;
    }

    @NonNull
    @Override
    public SummaryClient build(boolean verbose) {
        // Only records the verbose flag and returns this same instance; nothing else is set up.
        this.verbose = verbose;
        return this;
    }

    @NonNull
    public SummaryClient setMerchants(@Nullable Map<String, Merchant> merchants) {
        this.merchants = merchants;
        return this;
    }

    @NonNull
    public Task<List<ScanResults>> searchMerchants(@NonNull final Executor executor,
                                                   @NonNull final Provider provider,
                                                   @NonNull Callable<List<Merchant>> merchantsFetch,
                                                   int senderChunkLimit,
                                                   @NonNull final CallableFactory<List<EmailMessage>, List<Merchant>> factory) {
        // Tasks.call without an executor runs merchantsFetch on the main thread; every later stage
        // runs on the given executor.
        return Tasks.call(merchantsFetch).continueWith(executor, new Continuation<List<Merchant>, List<Task<?>>>() {
            @Override
            public List<Task<?>> then(@NonNull Task<List<Merchant>> task) throws Exception {

                List<Task<List<EmailMessage>>> chunkResults = CollectionUtils.newArrayList();
                // getResult throws if merchantsFetch failed, so that failure passes through this
                // stage and the ones after it.
                List<Merchant> merchants = task.getResult();

                Timberland.d("merchants max senders " + senderChunkLimit);

                // search the merchants in chunks of at most senderChunkLimit entries
                for (int i = 0; i < merchants.size(); i += senderChunkLimit) {

                    try {

                        // With 25 merchants and a limit of 10, chunks cover indexes 0-10, 10-20
                        // and 20-25; senderChunkLimit must be positive for i to advance.
                        int endIndex = Math.min(i + senderChunkLimit, merchants.size());
                        // subList is a view over merchants, so that list must not change while the
                        // chunk searches run.
                        List<Merchant> filteredMerchants = merchants.subList(i, endIndex);

                        Timberland.d("merchant search count " + filteredMerchants.size());

                        // Each chunk's search runs on the caller's executor, so chunks can proceed
                        // in parallel.
                        Task<List<EmailMessage>> chunkFetchTask = Tasks.call(executor, factory.callable(filteredMerchants));

                        chunkResults.add(chunkFetchTask);

                    } catch (Exception e) {
                        Timberland.e(e);
                    }
                }

                // Blocks this continuation until every chunk task ends; failed chunks stay in the
                // list alongside successful ones.
                return Tasks.await(Tasks.whenAllComplete(chunkResults));
            }

        }).continueWith(executor, new MerchantEmailMapper(merchants)).continueWith(executor, new Continuation<List<EmailMessage>, List<Task<?>>>() {

            @Override
            public List<Task<?>> then(@NonNull Task<List<EmailMessage>> task) throws Exception {

                final List<Task<Mailbox>> tasks = CollectionUtils.newArrayList();

                List<EmailMessage> emailMessages = task.getResult();

                // Finding no messages still counts as a completed sync, so the date is recorded
                // now; the final success listener records it again.
                if (CollectionUtils.isNullOrEmpty(emailMessages)) {
                    syncTracker.setSyncDate(provider, DateUtils.nowInMilliseconds());
                }

                try {
                    // Fetches are submitted in the order MessageDateComparator gives; if sorting
                    // throws, the error is logged and the original order kept.
                    Collections.sort(emailMessages, new MessageDateComparator());
                } catch (Exception exc) {
                    Timberland.e(exc);
                }

                for (EmailMessage emailMessage : emailMessages) {

                    try {

                        // Checks the client's own executor, not the caller's; once it is shut down
                        // the loop stops, and tasks already submitted keep running.
                        if (!SummaryClient.this.executor.isShutdown()) {

                            // countryCode and verbose are read at this moment, so later setter
                            // calls affect only fetches not yet scheduled.
                            Task<Mailbox> fetchTask = Tasks.call(SummaryClient.this.executor, new MailboxFetchTask(mailboxService,
                                    emailMessage,
                                    countryCode,
                                    verbose));
                            tasks.add(fetchTask);

                        } else {
                            Timberland.e("executor is already shutdown! Please re-create client!");
                            break;
                        }

                    } catch (Throwable t) {
                        Timberland.e(t);
                    }
                }

                // Waits for every fetch, failed or not; MailboxCollector then builds the list
                // passed to the summary stage.
                return Tasks.await(Tasks.whenAllComplete(tasks));
            }

        }).continueWith(executor, new MailboxCollector())
                .continueWith(executor, new InboxReceiptContinuation(summaryService,
                        includeDetails,
                        enabled,
                        countryCode,
                        provider))
                .continueWith(executor, new ReceiptEnricher(receiptService,
                        verbose,
                        includeDetails,
                        enabled,
                        provider)).addOnSuccessListener(executor, new OnSuccessListener<List<ScanResults>>() {

            @Override
            public void onSuccess(List<ScanResults> receipts) {

                // Runs only when enrichment succeeds, so a failed pipeline leaves the previous
                // sync date in place.
                syncTracker.setSyncDate(provider, DateUtils.nowInMilliseconds());
            }
        });
    }


    /**
     * Unlike searchMerchants, the chain ends after the summary stage: there is no enrichment and
     * the sync date is never written.
     */
    @Override
    @NonNull
    public Task<List<ScanResults>> scheduleFetch(@NonNull final Executor executor,
                                                 @NonNull final Provider provider,
                                                 @NonNull final List<EmailMessage> emailMessages) {

        // This callable holds one thread of the caller's executor while the fetches it schedules
        // run on the client's executor.
        return Tasks.call(executor, new Callable<List<Task<?>>>() {
            @Override
            public List<Task<?>> call() throws Exception {

                List<Task<Mailbox>> fetchTasks = CollectionUtils.newArrayList();

                for (EmailMessage emailMessage : emailMessages) {

                    try {

                        if (!SummaryClient.this.executor.isShutdown()) {

                            Task<Mailbox> fetchTask = Tasks.call(SummaryClient.this.executor, new MailboxFetchTask(mailboxService,
                                    emailMessage,
                                    countryCode,
                                    verbose));
                            fetchTasks.add(fetchTask);

                        } else {
                            Timberland.e("executor is already shutdown! Please re-create client!");
                            break;
                        }

                    } catch (Throwable t) {
                        Timberland.e(t);
                    }
                }

                // Returns every fetch task, failed ones included, once all have finished, for
                // MailboxCollector to gather.
                return Tasks.await(Tasks.whenAllComplete(fetchTasks));
            }

        }).continueWith(executor, new MailboxCollector())
                .continueWith(executor, new InboxReceiptContinuation(summaryService,
                        includeDetails,
                        enabled,
                        countryCode,
                        provider));
    }
}
