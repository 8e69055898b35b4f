/*
 * Package-private contract: send a summary and report the outcome to a listener as a String.
 */
package com.microblink.internal.services.summary;

import androidx.annotation.NonNull;

import com.microblink.OnCompleteListener;

interface SummaryService {
    void summary(@NonNull final SummaryModel model, @NonNull final OnCompleteListener<String> onCompleteListener);
}
