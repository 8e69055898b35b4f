/*
 * Pairs an early ScanResults with the Media it came from, plus a processing flag. The two-argument
 * constructor sets the flag to false, and processing(boolean) can change it later.
 */
package com.microblink;

import androidx.annotation.NonNull;

import com.microblink.core.ScanResults;

public class PreliminaryResult implements RecognizerResult {

    @NonNull
    private final ScanResults results;
    @NonNull
    private final Media media;
    /**
     * Only this field can change; results and media are fixed at construction.
     */
    private boolean processing;

    public PreliminaryResult(@NonNull final ScanResults results,
                             @NonNull final Media media) {
        this(results, media, false);
    }

    public PreliminaryResult(@NonNull final ScanResults results,
                             @NonNull final Media media,
                             boolean processing) {
        this.results = results;
        this.media = media;
        this.processing = processing;
    }

    @NonNull
    public Media media() {
        return media;
    }

    public void processing(boolean processing) {
        this.processing = processing;
    }

    public boolean processing() {
        return processing;
    }

    @NonNull
    public ScanResults results() {
        return results;
    }

    @NonNull
    @Override
    public String toString() {
        return "PreliminaryResult{" +
                "results=" + results +
                ", media=" + media +
                ", processing=" + processing +
                '}';
    }
}
