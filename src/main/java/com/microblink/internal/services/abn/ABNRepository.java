/*
 * Connects the ABN lookup service and ABNResultMapper: each request's API key and tax id go to the
 * service, and the ABNResponse that comes back is mapped into a MerchantDetection. The blocking
 * path returns the mapped value directly, while the asynchronous path hands it to a nullable
 * listener.
 */
package com.microblink.internal.services.abn;

import androidx.annotation.NonNull;

import com.microblink.OnNullableCompleteListener;
import com.microblink.core.Timberland;
import com.microblink.internal.merchant.ABNResultMapper;
import com.microblink.internal.merchant.MerchantDetection;

public final class ABNRepository {

    private final ABNLookupService service;
    private final ABNResultMapper mapper;

    public ABNRepository(@NonNull ABNLookupService service, @NonNull ABNResultMapper mapper) {
        this.service = service;
        this.mapper = mapper;
    }

    /**
     * Blocks on the service call, so it belongs off the main thread; unlike lookupService, an
     * exception thrown by the mapper reaches the caller here.
     */
    public MerchantDetection executeLookupService(@NonNull ABNLookupRequest request) {
        return mapper.transform(service.execute(request.apiKey(), request.taxId()));
    }

    /**
     * Returns once the request is enqueued; the callback is invoked from within the service's
     * completion listener.
     */
    public void lookupService(
            @NonNull ABNLookupRequest request,
            @NonNull OnNullableCompleteListener<MerchantDetection> callback) {
        service.enqueue(
                request.apiKey(),
                request.taxId(),
                r -> {
                    // An exception from the mapper or from the caller's listener is logged and
                    // swallowed. A mapper failure is reported to the callback as a null result.
                    MerchantDetection detection = null;
                    try {
                        detection = mapper.transform(r);
                    } catch (Exception e) {
                        Timberland.e(e);
                    }
                    try {
                        callback.onComplete(detection);
                    } catch (Exception e) {
                        Timberland.e(e);
                    }
                });
    }

    @Override
    public String toString() {
        return "ABNRepository{"
                + "service="
                + service
                + ", mapper="
                + mapper
                + '}';
    }
}
