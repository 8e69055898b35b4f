/*
 * Performs the phone search against the Yelp business search endpoint, either asynchronously with
 * a listener or as a blocking call. Both paths build a service through
 * ServiceGenerator.createShortService and format the request's phone with the injected
 * PhoneNumberFormatter. They send the API key as a bearer token and record each Call in a shared
 * synchronized list so cancel can reach it. Errors are logged and turned into the shared EMPTY
 * response rather than thrown, except that a cancelled asynchronous call reports nothing.
 */
package com.microblink.internal.services.yelp;

import androidx.annotation.NonNull;

import com.microblink.OnCompleteListener;
import com.microblink.core.Timberland;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.core.internal.services.ServiceUtils;
import com.microblink.internal.phone.PhoneNumberFormatter;
import com.microblink.internal.services.lookup.StoreLookUpService;
import com.microblink.internal.services.lookup.StoreLookupRequest;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class represents a service to look for stores and merchants based on the Yelp API.
 */
public class YelpStoreLookupServiceImpl implements StoreLookUpService<YelpBusinessLookupResponse> {

    @SuppressWarnings("SpellCheckingInspection")
    private static final String LOOKUP_STORE_API_HOST = "https://api.yelp.com/v3/businesses/search/phone";

    /**
     * Shared fallback with null businesses and total 0, handed out as the same instance for every
     * failure or missing body.
     */
    private static final YelpBusinessLookupResponse EMPTY = new YelpBusinessLookupResponse();

    private final PhoneNumberFormatter formatter;
    /**
     * Calls from both enqueue and execute go here so cancel can reach in-flight requests;
     * synchronizedList guards add, but iterating it needs the lock taken in cancel.
     */
    private final List<Call<?>> calls = Collections.synchronizedList(new ArrayList<>());

    /**
     * The only public constructor; it supplies a YelpPhoneFormatter as the formatter.
     */
    @SuppressWarnings("unused")
    public YelpStoreLookupServiceImpl() {
        this(new YelpPhoneFormatter());
    }

    @SuppressWarnings("FieldCanBeLocal")
    private YelpStoreLookupServiceImpl(@NonNull PhoneNumberFormatter formatter) {
        this.formatter = formatter;
    }


    /**
     * @see StoreLookUpService#enqueue(StoreLookupRequest, OnCompleteListener)
     */
    @Override
    public void enqueue(
            @NonNull StoreLookupRequest request,
            @NonNull OnCompleteListener<YelpBusinessLookupResponse> listener) {
        try {
            // A new service and Call are created for every request.
            YelpRemoteService yelpService = ServiceGenerator.getInstance()
                    .createShortService(YelpRemoteService.class);
            Call<YelpBusinessLookupResponse> call = yelpService.lookUpStore(
                    LOOKUP_STORE_API_HOST,
                    ServiceUtils.bearer(request.apiKey()),
                    formatter.format(request.phoneNumber())
            );
            // Registered before the request starts, so a cancel that arrives meanwhile still finds
            // it.
            calls.add(call);

            // enqueue api request
            call.enqueue(new Callback<YelpBusinessLookupResponse>() {
                @Override
                public void onFailure(@NonNull Call<YelpBusinessLookupResponse> call, @NonNull Throwable t) {
                    // Cancellation surfaces as a failure; returning here means a cancelled lookup
                    // never calls the listener at all.
                    if (call.isCanceled()) {
                        // request canceled, don't call complete listener
                        return;
                    }

                    Timberland.e(t);
                    listener.onComplete(EMPTY);
                }

                @Override
                public void onResponse(@NonNull Call<YelpBusinessLookupResponse> call, @NonNull Response<YelpBusinessLookupResponse> response) {
                    try {
                        // A successful status with no body still yields EMPTY, so the listener
                        // never receives null.
                        if (response.isSuccessful()) {
                            final YelpBusinessLookupResponse lookup = response.body();
                            listener.onComplete(lookup == null ? EMPTY : lookup);
                        } else {
                            // For a non-2xx status the server's error body is logged and the
                            // listener gets EMPTY.
                            Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
                            listener.onComplete(EMPTY);
                        }
                    } catch (Exception e) {
                        // This also catches an exception thrown by the listener itself, which is
                        // then called a second time with EMPTY.
                        Timberland.e(e);
                        listener.onComplete(EMPTY);
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building or enqueuing the call complete the listener right away, on the
            // caller's thread.
            Timberland.e(e);
            listener.onComplete(EMPTY);
        }
    }

    /**
     * @see StoreLookUpService#cancel()
     */
    @Override
    public void cancel() {
        // requests are enqueued, to cancel all of them just cancel list of calls
        synchronized (calls) {
            // Holds the list's own lock while ServiceUtils.cancel walks it, keeping concurrent
            // adds out during iteration.
            ServiceUtils.cancel(calls);
        }
    }

    /**
     * @see StoreLookUpService#execute(StoreLookupRequest)
     */
    @androidx.annotation.WorkerThread
    @NonNull
    @Override
    public YelpBusinessLookupResponse execute(
            @NonNull StoreLookupRequest request) {
        // Starts as EMPTY so every failure path returns it and the method never returns null.
        YelpBusinessLookupResponse result = EMPTY;

        try {
            YelpRemoteService yelpService = ServiceGenerator.getInstance()
                    .createShortService(YelpRemoteService.class);
            Call<YelpBusinessLookupResponse> call = yelpService.lookUpStore(
                    LOOKUP_STORE_API_HOST,
                    ServiceUtils.bearer(request.apiKey()),
                    formatter.format(request.phoneNumber())
            );
            calls.add(call);

            // Blocks until the response arrives, hence the worker-thread annotation; if another
            // thread cancels this call, execute throws and the catch below leaves EMPTY as the
            // result.
            Response<YelpBusinessLookupResponse> response = call.execute();
            if (response.isSuccessful()) {
                final YelpBusinessLookupResponse lookup = response.body();
                result = lookup == null ? EMPTY : lookup;
            } else {
                Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
            }
        } catch (Exception e) {
            Timberland.e(e);
        }

        return result;
    }
}
