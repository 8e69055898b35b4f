/*
 * Forwards a text query or an address search to the GoogleStoreService it was built with and adds
 * no logic of its own. executeQuery blocks as long as the service's blocking call does, while
 * lookupStoreByAddress returns at once and reports through the listener.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.microblink.OnCompleteListener;
import com.microblink.internal.merchant.AddressSearchRequest;

public final class GoogleQueryRepository {

    private final GoogleStoreService service;

    public GoogleQueryRepository(@NonNull GoogleStoreService service) {
        this.service = service;
    }

    public GoogleLookupResponse executeQuery(@NonNull GoogleQueryRequest request) {
        return service.executeQuery(request);
    }

    public void lookupStoreByAddress(@NonNull AddressSearchRequest request,
                                     @NonNull OnCompleteListener<GoogleLookupResponse> listener) {
        service.enqueueStoreByAddress(request, listener);
    }

}
