package com.microblink;

import androidx.annotation.NonNull;

/**
 * Listener for simple one-shot task.
 *
 * @param <T> result object.
 */
public interface OnCompleteListener<T> {

    /**
     * Task has been completed.
     *
     * @param result object.
     */
    void onComplete(@NonNull T result);
}
