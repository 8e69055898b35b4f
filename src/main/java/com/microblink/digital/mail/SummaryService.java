package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.microblink.core.ScanResults;
import com.microblink.core.internal.services.Mailbox;

/**
 * This class represents the interface for email
 * message summary.
 */
public interface SummaryService {

    /**
     * This method is called to generate the summary
     * from given receipt results and email message.
     *
     * @param results  the scan results
     * @param mailbox the email message
     * @return the summary
     */
    @NonNull
    String summarize(@NonNull ScanResults results, @NonNull Mailbox mailbox, @NonNull String language, int templateId);
}
