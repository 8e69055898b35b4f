/*
 * Contract for running frame files through the linux service or through OCR to recover a missing
 * date or total, with results keyed by integer and delivered in a Task.
 */
package com.microblink;

import androidx.annotation.NonNull;


import com.google.android.gms.tasks.Task;
import com.microblink.internal.services.linux.LinuxResponse;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

interface InvertedTextService {

    /**
     * Marked nullable, so callers must handle a missing Task as well as a failed one.
     */
    @SuppressWarnings("SameParameterValue")
    @androidx.annotation.Nullable
    Task<Map<Integer, LinuxResponse>> checkLinuxForMissingDateTotal(@NonNull Executor executor,
            @NonNull List<File> files,
            @androidx.annotation.Nullable String sessionId, @NonNull String countryCode,
            int bannerId);

    @SuppressWarnings("SameParameterValue")
    @androidx.annotation.Nullable
    Task<Map<Integer, OcrResult>> checkOcrForMissingDateTotal(@NonNull Executor executor,
            @NonNull List<File> files,
            @androidx.annotation.Nullable String sessionId, @NonNull String countryCode,
            int bannerId, int retailerId, boolean ocrCorrections);
}
