/*
 * Contract that sends email messages for a country to a scraping endpoint and returns the
 * resulting mailboxes as a non-null list.
 */
package com.microblink.digital.internal;

import androidx.annotation.NonNull;

import com.microblink.core.internal.services.Mailbox;
import com.microblink.digital.mail.EmailMessage;

import java.util.List;

public interface MailboxService {

    @NonNull List<Mailbox> scrape(@NonNull String country, @NonNull List<EmailMessage> messages, boolean hasUser, boolean tryAggregatorFix);

}
