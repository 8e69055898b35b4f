/*
 * Fetches a single place's details from the place-details endpoint, either queued with a listener
 * or blocking on the calling thread. Both paths build a call through the shared ServiceGenerator
 * and register it in the calls list under that list's lock before running it. Every failure ends
 * in the shared EMPTY instance, never null or a thrown exception. That covers an exception, an
 * unsuccessful HTTP status and a missing body.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.microblink.OnCompleteListener;
import com.microblink.core.Timberland;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.core.internal.services.ServiceUtils;


import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class GooglePlacesServiceImpl implements GooglePlacesService {

    private static final String LOOKUP_PLACE_HOST_API = "https://maps.googleapis.com/maps/api/place/details/json";
    /**
     * Every failed or bodiless lookup, in both enqueue and execute, yields this same object.
     */
    private static final GooglePlaceResponse EMPTY = new GooglePlaceResponse();
    /**
     * Every started call is kept here so cancel() can reach it. The list is never trimmed and is
     * only accessed while holding its own lock.
     */
    private final List<Call<?>> calls = new ArrayList<>();

    @Override
    public void cancel() {
        // Takes the same lock that enqueue and execute hold while adding, so no call joins the
        // list while cancellation walks it.
        synchronized (calls) {
            ServiceUtils.cancel(calls);
        }
    }

    @Override
    public void enqueue(@NonNull String placeId, @NonNull String apiKey, @NonNull final OnCompleteListener<GooglePlaceResponse> listener) {
        try {
            final Call<GooglePlaceResponse> call = ServiceGenerator.getInstance()
                    .createService(GoogleRemoteService.class)
                    .lookupByPlaceId(LOOKUP_PLACE_HOST_API, apiKey, placeId);
            synchronized (calls) {
                calls.add(call);
            }
            call.enqueue(new Callback<GooglePlaceResponse>() {
                @Override
                public void onFailure(@NonNull Call<GooglePlaceResponse> call, @NonNull Throwable throwable) {
                    // A call stopped through cancel() returns here without calling the listener,
                    // so a cancelled lookup gets no onComplete from this path.
                    if (call.isCanceled()) {
                        return;
                    }
                    Timberland.e(throwable);
                    listener.onComplete(EMPTY);
                }

                @Override
                public void onResponse(@NonNull Call<GooglePlaceResponse> call, @NonNull Response<GooglePlaceResponse> response) {
                    try {
                        if (response.isSuccessful()) {
                            final GooglePlaceResponse responseBody = response.body();
                            // A 2xx response can still have no body, and that case is reported as
                            // EMPTY rather than null.
                            final GooglePlaceResponse result = responseBody == null ? EMPTY : responseBody;
                            listener.onComplete(result);
                        } else {
                            Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
                            listener.onComplete(EMPTY);
                        }
                    } catch (Exception e) {
                        // Any exception while reading the response is logged and answered with
                        // EMPTY.
                        Timberland.e(e);
                        listener.onComplete(EMPTY);
                    }
                }
            });
        } catch (Exception e) {
            // Failures while building or enqueueing the call land here, and the listener receives
            // EMPTY on the caller's own thread before enqueue returns.
            Timberland.e(e);
            listener.onComplete(EMPTY);
        }
    }

    @androidx.annotation.WorkerThread
    @Override
    @NonNull
    public GooglePlaceResponse execute(@NonNull String placeId, @NonNull String apiKey) {
        try {
            final Call<GooglePlaceResponse> lookupCall = ServiceGenerator.getInstance()
                    .createService(GoogleRemoteService.class)
                    .lookupByPlaceId(LOOKUP_PLACE_HOST_API, apiKey, placeId);
            synchronized (calls) {
                calls.add(lookupCall);
            }
            // Blocks the calling thread until the exchange finishes, and network or parsing errors
            // surface as exceptions caught below.
            final Response<GooglePlaceResponse> response = lookupCall.execute();
            if (response.isSuccessful()) {
                final GooglePlaceResponse responseData = response.body();
                final GooglePlaceResponse result = responseData == null ? EMPTY : responseData;
                return result;
            }
            // Reached only for a non-2xx status: the error body is logged and control falls
            // through to EMPTY.
            Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
        } catch (Exception e) {
            Timberland.e(e);
        }
        return EMPTY;
    }
}
