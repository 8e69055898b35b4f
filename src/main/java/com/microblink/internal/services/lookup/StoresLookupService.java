package com.microblink.internal.services.lookup;

import com.microblink.internal.services.store.StoreLookUpResponse;

/**
 * Store lookup service whose results are StoreLookUpResponse instances.
 */
public interface StoresLookupService extends StoreLookUpService<StoreLookUpResponse> {

}
