package com.microblink;

import androidx.annotation.Nullable;

/**
 * Similar to {@link OnCompleteListener} but can pass {@code null} as result.
 *
 * @param <T> result object.
 */
public interface OnNullableCompleteListener<T> {

    /**
     * Task has been completed.
     *
     * @param result object or null.
     */
    void onComplete(@Nullable T result);
}
