/*
 * Store lookup contract for the text search. It adds a free-text search and an address search,
 * each in a listener form and a blocking form, to the StoreLookupRequest-based enqueue and execute
 * inherited from StoreLookUpService.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.microblink.OnCompleteListener;
import com.microblink.internal.merchant.AddressSearchRequest;
import com.microblink.internal.services.lookup.StoreLookUpService;

public interface GoogleStoreService extends StoreLookUpService<GoogleLookupResponse> {

    void enqueueQuery(@NonNull GoogleQueryRequest request, @NonNull OnCompleteListener<GoogleLookupResponse> listener);

    GoogleLookupResponse executeQuery(@NonNull GoogleQueryRequest request);

    void enqueueStoreByAddress(@NonNull AddressSearchRequest request,
                               @NonNull OnCompleteListener<GoogleLookupResponse> listener);

    GoogleLookupResponse executeLookupStoreByAddress(@NonNull AddressSearchRequest request);

}
