package com.microblink.internal.services.lookup;

import androidx.annotation.NonNull;

import com.microblink.Cancelable;
import com.microblink.OnCompleteListener;

/**
 * Abstract store look up service.
 * @param <T> merchant detection result.
 */
public interface StoreLookUpService<T> extends Cancelable {

    /**
     * Sends a request to the store lookup service asynchronously.
     * @param request for a store.
     * @param listener to be called once result is finished.
     */
    void enqueue(@NonNull final StoreLookupRequest request, @NonNull final OnCompleteListener<T> listener);

    /**
     * Sends a request to the store lookup service, blocking the calling thread.
     * @param request for a store.
     */
    @NonNull
    T execute(@NonNull final StoreLookupRequest request);

}
