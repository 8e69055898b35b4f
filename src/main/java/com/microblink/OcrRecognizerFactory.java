/*
 * Turns an integer type into an OcrRecognizer: 0 builds LinuxOcrRecognizer from the context and
 * SDK, 1 builds DeepOcrRecognizer from the SDK only, and any other value throws
 * IllegalArgumentException.
 */
package com.microblink;

import android.content.Context;

import androidx.annotation.NonNull;

import com.microblink.internal.Sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class OcrRecognizerFactory {

    public static final int LINUX_RECOGNIZER = 0;
    public static final int DEEP_OCR_RECOGNIZER = 1;

    @NonNull
    public static OcrRecognizer create(@NonNull final Context context, @NonNull final Sdk sdk, final int type) {
        switch (type) {
            case LINUX_RECOGNIZER: return new LinuxOcrRecognizer(context, sdk);
            case DEEP_OCR_RECOGNIZER: return new DeepOcrRecognizer(sdk);
            default: throw new IllegalArgumentException("Unsupported type");
        }
    }

    /**
     * Retained only in source and has no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Recognizer {
    }

}
