/*
 * Recognizes a data item by sending it to a LinuxRepository and converting the response with a new
 * LinuxResultsTransformer on every call.
 */
package com.microblink;

import android.content.Context;

import androidx.annotation.NonNull;

import com.microblink.internal.Sdk;
import com.microblink.internal.services.linux.LinuxRepository;
import com.microblink.internal.services.linux.LinuxResultsTransformer;

import androidx.annotation.Nullable;

final class LinuxOcrRecognizer implements OcrRecognizer {

    private final LinuxRepository repository;

    public LinuxOcrRecognizer(@NonNull Context context, @NonNull Sdk sdk) {
        // One repository is created per recognizer and reused by every perform call.
        repository = new LinuxRepository(context, sdk);
    }

    @Nullable
    @Override
    public OcrResult perform(@NonNull RecognizerDataItem data) {
        return new LinuxResultsTransformer().transform(repository.recognize(data));
    }
}
