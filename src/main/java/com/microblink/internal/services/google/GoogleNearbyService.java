package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.microblink.Cancelable;
import com.microblink.OnCompleteListener;
import com.microblink.internal.services.lookup.StoreLookupRequest;

/**
 * Nearby place search; implementations return an empty result rather than null on errors.
 */
public interface GoogleNearbyService extends Cancelable {

    /**
     * Finds nearby places around the request's location.
     *
     * @param lookupRequest a lookupRequest {@link StoreLookupRequest } which includes api key, location, radius, and ranking
     * @return the nearby search results
     */
    @NonNull
    NearbySearchResults execute(@NonNull StoreLookupRequest lookupRequest);

    /**
     * Finds nearby places around the request's location.
     *
     * @param lookupRequest a lookupRequest {@link StoreLookupRequest } which includes api key, location, radius, and ranking
     * @param listener      {@link OnCompleteListener} to handle the response {@link NearbySearchResults}
     */
    void enqueue(@NonNull StoreLookupRequest lookupRequest,
                 @NonNull final OnCompleteListener<NearbySearchResults> listener);
}
