/*
 * Receives a scan's outcome from Recognizer: preliminary results, the final results with their
 * media, or an exception raised while posting work.
 */
package com.microblink;

import androidx.annotation.NonNull;

import com.microblink.core.ScanResults;

public interface RecognizerCallback {
    void onRecognizerResultsChanged(@NonNull RecognizerResult results);

    void onRecognizerDone(@NonNull ScanResults scanResults, @NonNull Media media);

    void onRecognizerException(@NonNull Throwable exception);
}
