/*
 * Builds a Mailbox for one email message: call() hands the summary and query to
 * MailboxService.scrape, takes the first result, and fills blank fields from the summary. If
 * scraping throws, the error is logged and a new Mailbox is built from the summary alone, so
 * callers get a Mailbox back instead of that exception.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.services.Mailbox;
import com.microblink.digital.internal.MailboxService;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.Callable;


public final class MailboxFetchTask implements Callable<Mailbox> {

    @NonNull public final MailboxService mailboxService;
    @NonNull public final EmailMessage summary;
    @NonNull public final String query;
    public final boolean fullScan;

    public MailboxFetchTask(
            @NonNull MailboxService mailboxService,
            @NonNull EmailMessage summary,
            @NonNull String query,
            boolean fullScan) {
        // Service and summary are checked for null here, so a missing one fails at construction
        // rather than later in call().
        this.mailboxService = Objects.requireNonNull(mailboxService);
        this.summary = Objects.requireNonNull(summary);
        this.query = query;
        this.fullScan = fullScan;
    }

    @Override
    public @androidx.annotation.Nullable Mailbox call() {
        try {
            // scrape gets a one-element list holding the summary and true as its third argument;
            // getFirst is given a new empty Mailbox as its fallback value.
            Mailbox mail =
                    CollectionUtils.getFirst(
                            mailboxService.scrape(
                                    query, CollectionUtils.newArrayList(summary), true, fullScan),
                            new Mailbox());

            if (mail != null) {
                fillMissingFields(summary, mail);
            }

            return mail;
        } catch (Exception e) {
            // Failures are logged and not rethrown, so callers of call() get a Mailbox filled from
            // the summary instead of an exception.
            Timberland.e(e);
            Mailbox mail = new Mailbox();
            fillMissingFields(summary, mail);
            return mail;
        }
    }

    /**
     * html is always replaced with the summary's HTML body, while the four string fields below are
     * filled only when null or empty, so values found by scraping take precedence over the
     * summary's.
     */
    public final void fillMissingFields(@NonNull EmailMessage summary, @NonNull Mailbox mail) {
        mail.html(summary.getHtmlBody());

        if (StringUtils.isNullOrEmpty(mail.blinkReceiptId())) {
            mail.blinkReceiptId(summary.getCurrentBlinkReceiptId());
        }

        if (StringUtils.isNullOrEmpty(mail.subject())) {
            mail.subject(summary.getSubject());
        }

        if (StringUtils.isNullOrEmpty(mail.sender())) {
            mail.sender(summary.getSender());
        }

        if (StringUtils.isNullOrEmpty(mail.emailId())) {
            mail.emailId(summary.getMessageId());
        }

        // Date and time both come from this one summary date and are skipped when it is null; each
        // is written only when the Mailbox value is blank and the formatted text is non-empty.
        Date emailDate = summary.getDate();

        if (StringUtils.isNullOrEmpty(mail.date()) && null != emailDate) {
            // Uses the pattern string MMM dd, yyyy, whereas the time below comes from the shared
            // SCAN_RESULTS_TIME_FORMATTER.
            String emailDateString = DateUtils.dateToString("MMM dd, yyyy", emailDate);
            if(!StringUtils.isNullOrEmpty(emailDateString)) {
                mail.date(emailDateString);
            }
        }

        if (StringUtils.isNullOrEmpty(mail.time()) && null != emailDate) {
            String emailTimeString = DateUtils.SCAN_RESULTS_TIME_FORMATTER.format(emailDate);
            if(!StringUtils.isNullOrEmpty(emailTimeString)) {
                mail.time(emailTimeString);
            }
        }
    }
}
