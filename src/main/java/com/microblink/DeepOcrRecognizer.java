/*
 * OCR recognizer that forwards each RecognizerDataItem's fields to the native Sdk. The static
 * block loads the native library when the class is first initialized, before any instance can call
 * into it.
 */
package com.microblink;

import androidx.annotation.NonNull;

import com.microblink.internal.NativeLibraryLoader;
import com.microblink.internal.Sdk;

import androidx.annotation.Nullable;

import java.util.Objects;

final class DeepOcrRecognizer implements OcrRecognizer {

    static {
        NativeLibraryLoader.loadNativeLibrary();
    }

    @NonNull
    private final Sdk sdk;

    public DeepOcrRecognizer(@NonNull Sdk sdk) {
        Objects.requireNonNull(sdk);
        this.sdk = sdk;
    }

    @Nullable
    @Override
    public OcrResult perform(@NonNull RecognizerDataItem item) {
        int retailerId = item.retailerId();
        // The country falls back to "US" when the item carries no country code.
        String country = "US";
        if (item.countryCode() != null) {
            country = item.countryCode();
        }
        // The first-frame flag passed here is true for a frame index of zero or below.
        return sdk.performOcr(
                retailerId,
                item.ocrCorrections(),
                item.bitmap(),
                country,
                item.csv(),
                item.frameIndex() <= 0,
                item.bannerId(),
                item.invertedOcr()
        );
    }
}
