/*
 * Declares the recognition call and EMPTY, the shared unsuccessful reply returned instead of null.
 */
package com.microblink.internal.services.linux;

import androidx.annotation.NonNull;

public interface LinuxService {
    int NON_GOOGLE_VISION_ONLY = 0;
    int GOOGLE_VISION_ONLY = 1;
    @NonNull
    LinuxResponse EMPTY = new LinuxResponse();

    @NonNull
    LinuxResponse execute(@NonNull LinuxFrame frame);
}
