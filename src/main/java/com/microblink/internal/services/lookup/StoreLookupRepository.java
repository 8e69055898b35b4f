package com.microblink.internal.services.lookup;

import androidx.annotation.NonNull;

import com.microblink.Cancelable;
import com.microblink.internal.merchant.MerchantDetection;
import com.microblink.internal.merchant.MerchantDetectionMapper;

import androidx.annotation.Nullable;

/**
 * Repository used to lookup merchants.
 * @param <T> result of the lookup.
 */
public class StoreLookupRepository<T> implements Cancelable {

    /**
     * A Listener used to be notified when a request is completed.
     */
    public interface Listener {

        /**
         * Called when result is fetched from the service.
         * @param request which can be used as a key.
         * @param result is fetched from the request.
         */
        void onComplete(@NonNull final StoreLookupRequest request, @Nullable final MerchantDetection result);

    }

    /**
     * The mapper turns the service's raw result into a MerchantDetection; the repository adds no
     * logic of its own.
     */
    private final StoreLookUpService<T> service;
    private final MerchantDetectionMapper<T> mapper;

    /**
     * Default constructor.
     * @param service used to execute the actual request.
     * @param mapper used to transform the result from the service.
     */
    public StoreLookupRepository(@NonNull final StoreLookUpService<T> service, @NonNull final MerchantDetectionMapper<T> mapper) {
        this.service = service;
        this.mapper = mapper;
    }

    @Override
    public void cancel() {
        // Forwards cancellation to the service; how much is stopped depends on that service.
        if (service != null) service.cancel();
    }

    /**
     * Enqueues a new task with given request.
     * @param request for the lookup.
     * @param listener used to get the result of the lookup.
     */
    public void enqueue(@NonNull final StoreLookupRequest request, @NonNull final Listener listener) {
        // The original request is passed back with the result so a listener handling several
        // lookups can match them up.
        service.enqueue(request, value -> listener.onComplete(request, mapper.transform(value)));
    }

    /**
     * Executes the task with given request.
     * @param request for the lookup.
     * @return a result or null.
     */
    @Nullable
    public MerchantDetection execute(@NonNull final StoreLookupRequest request) {
        // Returns whatever the mapper produces, which may be null even though the service never
        // returns null.
        return mapper.transform(service.execute(request));
    }
}
