/*
 * Builds an email summary by sending scan results to a remote summary endpoint in one blocking
 * request. The results are first shaped by the shared ScanResultsMapper, which is given the
 * language and template id on each call. Every outcome comes back as a string: the response body,
 * a fixed notice for an empty body, the parsed error message, or the exception text.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.microblink.core.ScanResults;
import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.services.Mailbox;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.digital.internal.services.SummaryRemoteService;
import com.microblink.digital.mail2.ScanResultsMapper;


import retrofit2.Response;

/**
 * This class represents the remote summary generator.
 */
public final class RemoteSummaryService implements SummaryService {

    /**
     * Given the language as country code and the template id as banner id on every summarize call,
     * just before it transforms the results.
     */
    @NonNull
    public final ScanResultsMapper settings;

    /**
     * Basic constructor.
     *
     * @param settings the results settings
     */
    public RemoteSummaryService(@NonNull ScanResultsMapper settings) {
        this.settings = settings;
    }

    @NonNull
    @androidx.annotation.WorkerThread
    @Override
    public String summarize(@NonNull ScanResults results, @NonNull Mailbox mailbox, @NonNull String language, int templateId) {

        try {

            // execute() runs the Retrofit call synchronously on the calling thread, which is why
            // the method must run off the main thread.
            Response<String> response = ServiceGenerator
                    .getInstance()
                    .createService(SummaryRemoteService.class)
                    .summary(this.settings.setCountryCode(language).setBannerId(templateId)
                                          .transform(results)).execute();

            if (response.isSuccessful()) {
                String message = response.body();
                // A null or empty body gives a fixed notice rather than an empty summary, keeping
                // the non-null return.
                return !StringUtils.isNullOrEmpty(message) ? message : "Summary body couldn't be de-serialized!";
            }

            String message = ServiceGenerator.getInstance().errorMessage(response.errorBody());
            Timberland.e(message);
            return message;

        } catch (Exception e) {
            // No failure is rethrown: network or mapping errors are logged and their text is
            // returned as the summary.
            Timberland.e(e);
            return e.toString();
        }
    }
}
