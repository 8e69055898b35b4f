/*
 * Performs a single nearby place search over HTTP through a Retrofit service built by
 * ServiceGenerator, either blocking (execute) or asynchronously (enqueue). Both paths flatten the
 * request's location into a coordinate string, pass its API key, leave out a radius that is not
 * positive, and add rankby and type only when they are non-empty. Every call is recorded so
 * cancel() can stop all of them. Failures caught here end in the shared EMPTY result rather than
 * null.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.microblink.OnCompleteListener;
import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.core.internal.services.ServiceUtils;
import com.microblink.internal.services.lookup.StoreLookupRequest;


import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class GoogleNearbyServiceImpl implements GoogleNearbyService {

    private static final String LOOKUP_NEARBY_HOST_API = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";
    /**
     * The same instance is returned for every empty or failed lookup, so callers must not modify
     * it; every later failure hands out the same object.
     */
    private static final NearbySearchResults EMPTY = new NearbySearchResults();

    /**
     * Holds every call made through this instance. Finished calls are never removed, so the list
     * grows with each request.
     */
    private final List<Call<?>> calls = new ArrayList<>();

    @Override
    public void cancel() {
        ServiceUtils.cancel(calls);
    }

    @Override
    public void enqueue(@NonNull StoreLookupRequest lookupRequest,
                        @NonNull final OnCompleteListener<NearbySearchResults> listener) {
        try {
            final String latLng = GoogleServiceUtils.flattenLocationResultCoordinates(lookupRequest.location());
            final String key = lookupRequest.apiKey();
            // A radius of 0 or below becomes null and no radius value is sent, so 0 sends nothing
            // while 50 is sent as 50.
            final Integer radius = lookupRequest.radius() > 0 ? lookupRequest.radius() : null;
            final Map<String, String> additional = new HashMap<>();
            // rankby and type go into a separate query map only when present, so a null or empty
            // rank adds no parameter.
            if (!StringUtils.isNullOrEmpty(lookupRequest.rank())) {
                additional.put("rankby", lookupRequest.rank());
            }
            if (!StringUtils.isNullOrEmpty(lookupRequest.type())) {
                additional.put("type", lookupRequest.type());
            }
            final Call<NearbySearchResults> call = ServiceGenerator.getInstance().createService(GoogleRemoteService.class)
                    .lookupByLocation(LOOKUP_NEARBY_HOST_API, key, latLng, radius, additional);
            // Recorded before enqueueing, so cancel() can reach the call while it is still in
            // flight.
            calls.add(call);
            call.enqueue(new Callback<NearbySearchResults>() {
                @Override
                public void onResponse(@NonNull Call<NearbySearchResults> call, @NonNull Response<NearbySearchResults> response) {
                    if (response.isSuccessful()) {
                        // A body that is null or cannot be read yields EMPTY. The return that
                        // follows stops the listener from being called a second time below.
                        NearbySearchResults results = null;
                        try {
                            results = response.body();
                        } catch (Exception e) {
                            Timberland.e(e);
                        }
                        listener.onComplete(results == null ? EMPTY : results);
                        return;
                    } else {
                        // For a non-success status, the error body is passed through
                        // ServiceGenerator.errorMessage and logged, and the listener still
                        // receives EMPTY.
                        Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
                    }
                    listener.onComplete(EMPTY);
                }

                @Override
                public void onFailure(@NonNull Call<NearbySearchResults> call, @NonNull Throwable t) {
                    //Ignore onFailure if request is already cancelled
                    if (call.isCanceled()) return;
                    // Any failure other than a cancellation, such as a network error, ends with
                    // the listener receiving EMPTY.
                    Timberland.e(t);
                    listener.onComplete(EMPTY);
                }
            });
        } catch (Exception e) {
            // An exception while building the call, for example from flattening the coordinates,
            // is reported and the listener is still called with EMPTY.
            Timberland.e(e);
            listener.onComplete(EMPTY);
        }
    }

    @NonNull
    @Override
    @androidx.annotation.WorkerThread
    public NearbySearchResults execute(@NonNull StoreLookupRequest lookupRequest) {
        // Blocks on the network and catches only IOException. Any other runtime exception from
        // building or running the call reaches the caller.
        try {
            final String latLng = GoogleServiceUtils.flattenLocationResultCoordinates(lookupRequest.location());
            final String key = lookupRequest.apiKey();
            final Integer radius = lookupRequest.radius() > 0 ? lookupRequest.radius() : null;
            final Map<String, String> additional = new HashMap<>();
            if (!StringUtils.isNullOrEmpty(lookupRequest.rank())) {
                additional.put("rankby", lookupRequest.rank());
            }
            if (!StringUtils.isNullOrEmpty(lookupRequest.type())) {
                additional.put("type", lookupRequest.type());
            }
            final Call<NearbySearchResults> call = ServiceGenerator.getInstance().createService(GoogleRemoteService.class)
                    .lookupByLocation(LOOKUP_NEARBY_HOST_API, key, latLng, radius, additional);
            calls.add(call);
            final Response<NearbySearchResults> response = call.execute();
            if (response.isSuccessful()) {
                // A successful response with no body still returns EMPTY, so this path never
                // returns null.
                final NearbySearchResults results = response.body();
                return results == null ? EMPTY : results;
            } else {
                Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
                return EMPTY;
            }
        } catch (IOException e) {
            Timberland.e(e);
            return EMPTY;
        }
    }
}
