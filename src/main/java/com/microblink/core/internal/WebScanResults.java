package com.microblink.core.internal;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.microblink.core.ScanResults;

import java.util.Date;
import java.util.Objects;

/**
 * Kept so code shrinking does not strip or rename this public result type.
 */
@Keep
public final class WebScanResults {
    private final int bannerId;
    @NonNull
    private final ScanResults results;
    @NonNull
    private final Date submissionDate;

    /**
     * Results and submission date must not be null; the constructor throws on null.
     */
    public WebScanResults(int bannerId, @NonNull Date submissionDate, @NonNull ScanResults results) {
        this.bannerId = bannerId;
        this.results = Objects.requireNonNull(results);
        this.submissionDate = Objects.requireNonNull(submissionDate);
    }

    /**
     * @return Retailer's banner id of which this result is for
     */
    public int bannerId() {
        return bannerId;
    }

    /**
     * @return Results from the apps submission to the servers
     */
    @NonNull
    public ScanResults results() {
        return results;
    }

    /**
     * @return Date when the request was submitted to the server
     */
    @NonNull
    public Date submissionDate() {
        return submissionDate;
    }

    @Override
    public String toString() {
        return "WebScanResults{" +
                "bannerId=" + bannerId +
                ", results=" + results +
                ", submissionDate=" + submissionDate +
                '}';
    }
}
