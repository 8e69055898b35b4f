/*
 * Collects Gmail messages sent from a list of merchant addresses within a date range and turns
 * each one into an EmailMessage. call splits the merchants into groups of 100 and builds one Gmail
 * search query per group. It hands each query to searchMessages, which walks the result pages
 * recursively, stopping after 10 pages. For every listed message it fetches the full and raw forms
 * in parallel on an I/O executor and waits up to 10 seconds for both. It then reads sender,
 * subject, date and HTML body from the full form's payload and appends the result to the shared
 * results list, which call returns.
 */
package com.microblink.digital.mail;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;


import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.ListMessagesResponse;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePart;
import com.google.api.services.gmail.model.MessagePartBody;
import com.google.api.services.gmail.model.MessagePartHeader;
import com.microblink.core.IdGenerator;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.StringUtils;
import com.microblink.digital.Merchant;
import com.microblink.digital.Provider;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Meant to run off the main thread, since call blocks on network requests and on Tasks.await for
 * every message.
 */
public final class GmailMessageFetcher implements Callable<List<EmailMessage>> {

    @NonNull
    public final Gmail gmail;

    /**
     * Filled by searchMessages across all batches and pages; nothing here clears it, so a second
     * call on the same instance appends to what the first call added.
     */
    @NonNull
    public final List<EmailMessage> results = CollectionUtils.newArrayList();

    @NonNull
    public final Context appContext;

    @NonNull
    public final List<Merchant> merchants;

    /**
     * Always added to the query as an after: term.
     */
    @NonNull
    public final Date afterDate;

    /**
     * When null, the query gets no upper date bound.
     */
    @androidx.annotation.Nullable
    public final Date beforeDate;

    public GmailMessageFetcher(
            @NonNull Context context,
            @NonNull Gmail service,
            @NonNull List<Merchant> merchants,
            @NonNull Date afterDate,
            @androidx.annotation.Nullable Date beforeDate
    ) {
        this.gmail = service;
        this.merchants = merchants;
        this.afterDate = afterDate;
        this.beforeDate = beforeDate;
        Objects.requireNonNull(context);
        // Only the application context is kept, so the fetcher doesn't hold an activity or other
        // short-lived context.
        this.appContext = context.getApplicationContext();
    }

    @NonNull
    @Override
    public List<EmailMessage> call() throws Exception {
        // Get the email addresses from all merchants from the merchants list
        // Search messages by batches out of the known merchants email addresses
        final DateFormat dateFormat = new SimpleDateFormat("yyyy/M/d", Locale.US);
        // One query per batch: with 250 merchants the loop starts at indexes 0, 100 and 200, and
        // endIndex is clamped to the list size, so the last batch covers 200 to 250.
        final int batchSize = 100;
        // A null or empty merchant list makes no request and returns the results as they stand.
        if (!CollectionUtils.isNullOrEmpty(merchants)) {
            for (int batchIndex = 0; batchIndex < merchants.size(); batchIndex += batchSize) {
                final int endIndex = Math.min(batchIndex + batchSize, merchants.size());
                final List<Merchant> batch = merchants.subList(batchIndex, endIndex);
                final List<String> emailQueryTerms = new ArrayList<>();
                for (Merchant merchant : batch) {
                    final String email = merchant.email();
                    final String emailQueryTerm = String.format(Locale.US, "from:%s", email);
                    emailQueryTerms.add(emailQueryTerm);
                }
                // Two merchants give a single disjunction such as "from:A OR from:B".
                final String query = TextUtils.join(" OR ", emailQueryTerms);
                // The yyyy/M/d pattern in the US locale writes the month and day without leading
                // zeros.
                final String afterDateQueryTerm = String.format(Locale.US, "after:%s", dateFormat.format(afterDate));
                final String beforeDateQueryTerm;
                if (beforeDate != null) {
                    beforeDateQueryTerm = String.format(Locale.US, "before:%s", dateFormat.format(beforeDate));
                } else {
                    beforeDateQueryTerm = "";
                }
                final List<String> criteria = CollectionUtils.newArrayList(query, afterDateQueryTerm, beforeDateQueryTerm);
                final String fullQuery = TextUtils.join(" ", criteria);
                // Each batch starts its own page walk at page 0 with no page token.
                searchMessages(fullQuery, null, 0);
            }
        }
        return results;
    }

    /**
     * Lists the signed-in user's ("me") messages that match query, turns each one into an
     * EmailMessage, then recurses with the next page token. An IOException from the list request
     * reaches the caller for the first page only; for later pages the recursive call is wrapped,
     * so the error is logged and the walk ends.
     */
    public final void searchMessages(
            @NonNull String query,
            @androidx.annotation.Nullable String pageToken,
            int pagesVisited
    ) throws IOException {
        // pagesVisited counts from 0, so pages 0 to 9 are fetched and the call with 10 returns at
        // once.
        if (pagesVisited >= 10) {
            return;
        }
        Gmail.Users.Messages.List request = gmail.users().messages().list("me").setQ(query);
        if (!StringUtils.isNullOrEmpty(pageToken)) {
            request.setPageToken(pageToken);
        }
        final ListMessagesResponse response = request.execute();
        if (response == null) {
            return;
        }
        final List<Message> messages = response.getMessages();
        final String nextPageToken = response.getNextPageToken();
        // An empty page ends the walk, even if the response carried a next page token.
        if (CollectionUtils.isNullOrEmpty(messages)) return;
        // The shared I/O executor runs both per-message fetches at the same time.
        final Executor worker = ExecutorSupplier.getInstance().io();
        for (Message message : messages) {
            try {
                String messageId = message.getId();
                String from = null;
                String subject = null;
                Date receivedDate = null;
                List<Task<?>> fetchResults;
                try {
                    final List<Task<FetchResult>> tasks = CollectionUtils.newArrayList(
                            Tasks.call(worker, () -> fetchMessage(messageId)),
                            Tasks.call(worker, () -> fetchRawMessage(messageId))
                    );
                    // whenAllComplete succeeds even if one fetch fails, so a failure in one task
                    // doesn't hide the other task's result.
                    final Task<List<Task<?>>> allTasks = Tasks.whenAllComplete(tasks);
                    // Blocks this thread up to 10 seconds per message; a timeout or interruption
                    // is logged and leaves fetchResults null, so the message is skipped.
                    fetchResults = Tasks.await(allTasks, 10, TimeUnit.SECONDS);
                } catch (Throwable t) {
                    Timberland.e(t);
                    fetchResults = null;
                }
                MessagePart payload = null;
                if (!CollectionUtils.isNullOrEmpty(fetchResults)) {
                    for (Task<?> task : fetchResults) {
                        try {
                            // getResult throws for a failed task, and that is logged; a null
                            // result means the fetch method caught its own error. Only a STANDARD
                            // result supplies the payload.
                            FetchResult result = (FetchResult) task.getResult();
                            if (result != null && FetchResult.getMode(result) == FetchMode.STANDARD) {
                                payload = FetchResult.getMessage(result).getPayload();
                            }
                        } catch (Exception e) {
                            Timberland.e(e);
                        }
                    }
                }
                // Messages without a parsed payload are not added.
                if (payload == null) {
                    continue;
                }
                List<MessagePartHeader> headers = payload.getHeaders();
                if (!CollectionUtils.isNullOrEmpty(headers)) {
                    for (MessagePartHeader header : headers) {
                        String name = header.getName();
                        // If the value doesn't parse, the error is logged and receivedDate stays
                        // null, but the message is still added.
                        if ("Date".equalsIgnoreCase(name)) {
                            final SimpleDateFormat dateFormat;
                            if (!name.contains("(")) {
                                dateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z", Locale.US);
                            } else {
                                dateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z (zzz)", Locale.US);
                            }
                            try {
                                String headerValue = header.getValue();
                                receivedDate = dateFormat.parse(headerValue);
                            } catch (Exception e) {
                                Timberland.e(e);
                            }
                        }
                        if ("From".equalsIgnoreCase(name)) {
                            // Keep only the address between the angle brackets, if there are any.
                            String value = header.getValue();
                            if (value.contains("<") && value.contains(">")) {
                                // indexOf finds the first '<' and the first '>'; a value with no
                                // brackets is kept whole.
                                from = value.substring(value.indexOf("<") + 1, value.indexOf(">"));
                            } else {
                                from = header.getValue();
                            }
                        }
                        if ("Subject".equalsIgnoreCase(name)) {
                            subject = header.getValue();
                        }
                    }
                }
                // A message with no HTML part is still added, with an empty string as its body.
                String html = extractHtml(payload);
                // Each stored message gets a new generated id in addition to its Gmail message id.
                results.add(new EmailMessage(
                        new IdGenerator().id(), from, StringUtils.isNullOrEmpty(html)
                        ? "" : html, subject, messageId, Provider.GMAIL, receivedDate)
                );
            } catch (Exception e) {
                // Any other failure while handling one message is logged and skips only that
                // message.
                Timberland.e(e);
            }
        }
        // The next page is requested after every message of this page has been processed,
        // whether or not each one was added.
        if (!StringUtils.isNullOrEmpty(nextPageToken)) {
            try {
                searchMessages(query, nextPageToken, pagesVisited + 1);
            } catch (Exception e) {
                Timberland.e(e);
            }
        }
    }

    /**
     * Searches the MIME tree depth-first and returns the first text/html part with non-empty data.
     * The data is Base64-decoded and turned into a String with the platform default charset.
     * Returns null if there is no such part or if anything throws.
     */
    @androidx.annotation.Nullable
    public final String extractHtml(@androidx.annotation.Nullable MessagePart messagePart) {
        try {
            if (messagePart != null) {
                List<MessagePart> parts = messagePart.getParts();
                // A text/html part with empty body data returns null at once and its children are
                // not checked.
                if ("text/html".equalsIgnoreCase(messagePart.getMimeType())) {
                    MessagePartBody body = messagePart.getBody();
                    if (body != null) {
                        String data = body.getData();
                        if (!StringUtils.isNullOrEmpty(data)) {
                            byte[] decoded = Base64.decodeBase64(data);
                            return new String(decoded);
                        }
                    }
                } else if (parts != null && !CollectionUtils.isNullOrEmpty(parts)) {
                    // Children are tried in order and the first one that yields non-empty HTML
                    // wins, wherever it sits among its siblings.
                    for (MessagePart part : parts) {
                        String content = extractHtml(part);
                        if (!StringUtils.isNullOrEmpty(content)) {
                            return content;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            Timberland.e(exception);
        }
        return null;
    }

    @androidx.annotation.Nullable
    private FetchResult fetchMessage(String messageId) throws Exception {
        try {
            Message message = gmail.users().messages().get("me", messageId).execute();
            return new FetchResult(appContext, FetchMode.STANDARD, message);
        } catch (Throwable t) {
            Timberland.e(t);
            return null;
        }
    }

    @androidx.annotation.Nullable
    private FetchResult fetchRawMessage(String messageId) throws Exception {
        try {
            Message result = gmail.users().messages().get("me", messageId).setFormat("raw").execute();
            return new FetchResult(appContext, FetchMode.EML, result);
        } catch (Throwable t) {
            Timberland.e(t);
            return null;
        }
    }

    /**
     * STANDARD marks a full-format fetch and EML a raw-format one.
     */
    public enum FetchMode {EML, STANDARD}

    /**
     * Pairs a fetched message with the format it was requested in, so the results of the two
     * parallel tasks can be told apart.
     */
    public static final class FetchResult {

        @NonNull
        public final FetchMode mode;

        @NonNull
        public final Message message;

        public final Context appContext;

        public FetchResult(@NonNull Context context, @NonNull GmailMessageFetcher.FetchMode mode, @NonNull Message message) {
            this.mode = mode;
            this.message = message;
            Objects.requireNonNull(context);
            this.appContext = context.getApplicationContext();
        }

        public static GmailMessageFetcher.FetchMode getMode(FetchResult result) {
            return result.mode;
        }

        public static Message getMessage(FetchResult result) {
            return result.message;
        }
    }
}
