/*
 * Wraps one StoreLookupRequest as a Callable so an executor can run the nearby search on a pool
 * thread. Each call() creates a new GoogleNearbyServiceImpl, so tasks share no call list, and
 * returns that service's non-null result.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.microblink.internal.services.lookup.StoreLookupRequest;

import java.util.concurrent.Callable;

public class GoogleNearbySearchCallable implements Callable<NearbySearchResults> {

    private final StoreLookupRequest request;

    public GoogleNearbySearchCallable(@NonNull StoreLookupRequest request) {
        this.request = request;
    }

    @Override
    @NonNull
    public NearbySearchResults call() {
        return new GoogleNearbyServiceImpl().execute(request);
    }

    @NonNull
    @Override
    public String toString() {
        return "GoogleNearbySearchCallable{" +
                "request=" + request +
                '}';
    }
}
