/*
 * Receives a captured bitmap result, or the error raised while capturing.
 */
package com.microblink;

import androidx.annotation.NonNull;

public interface CameraCaptureListener {
    void onCaptured(@NonNull BitmapResult bitmapResult);

    void onException(@NonNull Throwable throwable);
}
