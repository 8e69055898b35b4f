package com.microblink.linking.order;

import androidx.annotation.NonNull;

/**
 * Used internally to propagate a result.
 */
@Deprecated
public interface ResultCallback2<T> {

    /**
     * Called when the result is available.
     *
     * @param receiptResult  contains the result.
     */
    void onResult(@NonNull T receiptResult);
}
