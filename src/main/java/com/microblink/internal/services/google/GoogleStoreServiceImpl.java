/*
 * Runs store searches against the text-search endpoint and turns every outcome into a
 * GoogleLookupResponse. The three kinds of search differ only in the text sent as the query
 * parameter. That text is a phone number passed through the formatter, a caller-supplied query, or
 * street, city and state joined by concatAddress, and each kind adds the optional location and
 * radius map. Each kind has a queued listener form and a blocking form. Every started call goes
 * into the shared calls list for cancel(), and failures end in EMPTY rather than null.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.microblink.OnCompleteListener;
import com.microblink.core.Timberland;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.core.internal.services.ServiceUtils;
import com.microblink.internal.merchant.AddressSearchRequest;
import com.microblink.internal.phone.PhoneNumberFormatter;
import com.microblink.internal.services.lookup.StoreLookupRequest;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoogleStoreServiceImpl implements GoogleStoreService {

    /**
     * The same instance is returned by every failure path of every method, and also when a
     * successful response has no body.
     */
    private static final GoogleLookupResponse EMPTY = new GoogleLookupResponse();
    private static final String LOOKUP_STORE_HOST_API = "https://maps.googleapis.com/maps/api/place/textsearch/json";
    /**
     * Holds every started call so cancel() can stop it. The list grows with every request and is
     * synchronized on itself.
     */
    private final List<Call<?>> calls = Collections.synchronizedList(new ArrayList<Call<?>>());
    /**
     * Turns the raw phone number into the query text. Only enqueue and execute use it; the query
     * and address searches do not.
     */
    private final PhoneNumberFormatter formatter;

    /**
     * The only public constructor, so instances always use a GooglePhoneNumberFormatter, since the
     * formatter-taking constructor is private.
     */
    public GoogleStoreServiceImpl() {
        this(new GooglePhoneNumberFormatter());
    }

    private GoogleStoreServiceImpl(@NonNull PhoneNumberFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public void cancel() {
        // A synchronizedList locks on the list itself, so this block shares the lock each add()
        // takes and no call is added mid-cancel.
        synchronized (calls) {
            ServiceUtils.cancel(calls);
        }
    }

    @Override
    public void enqueue(@NonNull StoreLookupRequest request, @NonNull final OnCompleteListener<GoogleLookupResponse> listener) {
        try {
            // The formatter runs inside the try, so an exception it throws also ends with EMPTY
            // sent to the listener.
            final String number = formatter.format(request.phoneNumber());
            // The formatted number is sent as the query parameter, and location and radius are
            // added only when createQueryMap includes them.
            final Call<GoogleLookupResponse> call = ServiceGenerator.getInstance()
                    .createShortService(GoogleRemoteService.class)
                    .lookUpStore(LOOKUP_STORE_HOST_API, number,request.apiKey(), GoogleServiceUtils.createQueryMap(request.location(), request.radius()));
            // Registered before it is queued, so a cancel() that arrives once the call has started
            // can still find it.
            calls.add(call);
            call.enqueue(new Callback<GoogleLookupResponse>() {
                @Override
                public void onFailure(@NonNull Call<GoogleLookupResponse> call, @NonNull Throwable throwable) {
                    // A call stopped through cancel() returns here with no listener callback, so a
                    // cancelled lookup gets no onComplete from this path.
                    if (call.isCanceled()) {
                        return;
                    }
                    Timberland.e(throwable);
                    listener.onComplete(EMPTY);
                }

                @Override
                public void onResponse(@NonNull Call<GoogleLookupResponse> call, @NonNull Response<GoogleLookupResponse> response) {
                    try {
                        if (response.isSuccessful()) {
                            GoogleLookupResponse getResponse = response.body();
                            // A 2xx response without a body is reported as EMPTY rather than null.
                            if (getResponse == null) {
                                getResponse = EMPTY;
                            }
                            listener.onComplete(getResponse);
                        } else {
                            // For a non-2xx status, the error body, as rendered by
                            // ServiceGenerator.errorMessage, is logged and the listener gets
                            // EMPTY.
                            Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
                            listener.onComplete(EMPTY);
                        }
                    } catch (Exception e) {
                        // Any exception while handling the response is logged and answered with
                        // EMPTY.
                        Timberland.e(e);
                        listener.onComplete(EMPTY);
                    }
                }
            });
        } catch (Exception e) {
            // Failures while formatting, building or queuing the call land here, and the listener
            // receives EMPTY on the caller's thread before enqueue returns.
            Timberland.e(e);
            listener.onComplete(EMPTY);
        }
    }

    @androidx.annotation.WorkerThread
    @NonNull
    @Override
    public GoogleLookupResponse execute(@NonNull StoreLookupRequest request) {
        try {
            final String apiKey = request.apiKey();
            final String formattedNumber = formatter.format(request.phoneNumber());
            final Call<GoogleLookupResponse> lookupCall = ServiceGenerator.getInstance()
                    .createShortService(GoogleRemoteService.class)
                    .lookUpStore(LOOKUP_STORE_HOST_API, formattedNumber, apiKey, GoogleServiceUtils.createQueryMap(request.location(), request.radius()));
            calls.add(lookupCall);
            // Blocks the calling thread until the exchange completes, and I/O or parsing errors
            // surface as exceptions caught below.
            Response<GoogleLookupResponse> response = lookupCall.execute();
            if (response.isSuccessful()) {
                GoogleLookupResponse getResponse = response.body();
                if (getResponse == null) {
                    getResponse = EMPTY;
                }
                return getResponse;
            }
            // Reached only for a non-2xx status, and after logging, control falls through to the
            // final EMPTY.
            Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
        } catch (Exception e) {
            Timberland.e(e);
        }

        // Shared exit for both the error-status path and the exception path.
        return EMPTY;
    }

    @Override
    public void enqueueQuery(@NonNull GoogleQueryRequest request, @NonNull final OnCompleteListener<GoogleLookupResponse> listener) {
        try {
            // The caller's query text is sent unchanged, unlike enqueue, which reformats a phone
            // number first.
            final String query = request.query();
            final Map<String, String> options = GoogleServiceUtils.createQueryMap(request.location(), request.radius());
            final Call<GoogleLookupResponse> queryCall = ServiceGenerator.getInstance()
                    .createShortService(GoogleRemoteService.class)
                    .lookUpStore(LOOKUP_STORE_HOST_API, query, request.apiKey(), options);
            calls.add(queryCall);
            queryCall.enqueue(new Callback<GoogleLookupResponse>() {
                @Override
                public void onFailure(@NonNull Call<GoogleLookupResponse> call, @NonNull Throwable throwable) {
                    // As in enqueue, a cancelled call ends without any listener callback.
                    if (call.isCanceled()) {
                        return;
                    }
                    Timberland.e(throwable);
                    listener.onComplete(EMPTY);
                }

                @Override
                public void onResponse(@NonNull Call<GoogleLookupResponse> call, @NonNull Response<GoogleLookupResponse> response) {
                    try {
                        if (response.isSuccessful()) {
                            GoogleLookupResponse googleLookupResponse = response.body();
                            if (googleLookupResponse == null) {
                                googleLookupResponse = EMPTY;
                            }
                            listener.onComplete(googleLookupResponse);
                        } else {
                            Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
                            listener.onComplete(EMPTY);
                        }
                    } catch (Exception e) {
                        Timberland.e(e);
                        listener.onComplete(EMPTY);
                    }
                }
            });
        } catch (Exception e) {
            Timberland.e(e);
            listener.onComplete(EMPTY);
        }
    }

    @Override
    public void enqueueStoreByAddress(@NonNull AddressSearchRequest request, @NonNull final OnCompleteListener<GoogleLookupResponse> listener) {
        try {
            // The query text is street, city and state joined with plus signs by concatAddress.
            final String address = GoogleServiceUtils.concatAddress(request.street(), request.city(), request.state());
            final Map<String, String> options = GoogleServiceUtils.createQueryMap(request.location(), request.radius());
            final Call<GoogleLookupResponse> queryCall = ServiceGenerator.getInstance()
                    .createShortService(GoogleRemoteService.class)
                    .lookUpStore(LOOKUP_STORE_HOST_API, address, request.apiKey(), options);
            calls.add(queryCall);
            queryCall.enqueue(new Callback<GoogleLookupResponse>() {
                @Override
                public void onFailure(@NonNull Call<GoogleLookupResponse> call, @NonNull Throwable throwable) {
                    // A cancelled address search ends here silently, with no EMPTY sent to the
                    // listener.
                    if (call.isCanceled()) {
                        return;
                    }
                    Timberland.e(throwable);
                    listener.onComplete(EMPTY);
                }

                @Override
                public void onResponse(@NonNull Call<GoogleLookupResponse> call, @NonNull Response<GoogleLookupResponse> response) {
                    try {
                        if (response.isSuccessful()) {
                            GoogleLookupResponse googleLookupResponse = response.body();
                            if (googleLookupResponse == null) {
                                googleLookupResponse = EMPTY;
                            }
                            listener.onComplete(googleLookupResponse);
                        } else {
                            Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
                            listener.onComplete(EMPTY);
                        }
                    } catch (Exception e) {
                        Timberland.e(e);
                        listener.onComplete(EMPTY);
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building the address, the options or the call reach the listener as
            // EMPTY before this method returns.
            Timberland.e(e);
            listener.onComplete(EMPTY);
        }
    }

    /**
     * Blocking counterpart of enqueueQuery: the same request, run on the calling thread.
     */
    @androidx.annotation.WorkerThread
    @NonNull
    @Override
    public GoogleLookupResponse executeQuery(@NonNull GoogleQueryRequest request) {
        try {
            final String apiKey = request.apiKey();
            final String query = request.query();
            final Call<GoogleLookupResponse> queryCall = ServiceGenerator.getInstance()
                    .createShortService(GoogleRemoteService.class)
                    .lookUpStore(LOOKUP_STORE_HOST_API, query, apiKey, GoogleServiceUtils.createQueryMap(request.location(), request.radius()));
            calls.add(queryCall);
            Response<GoogleLookupResponse> response = queryCall.execute();
            if (response.isSuccessful()) {
                GoogleLookupResponse googleLookupResponse = response.body();
                if (googleLookupResponse == null) {
                    googleLookupResponse = EMPTY;
                }
                return googleLookupResponse;
            } else {
                // A non-2xx status is logged, then the method falls through to EMPTY.
                Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return EMPTY;
    }

    /**
     * Blocking counterpart of enqueueStoreByAddress. Each return path yields either the parsed
     * body or EMPTY, so it never returns null.
     */
    @androidx.annotation.WorkerThread
    @NonNull
    @Override
    public GoogleLookupResponse executeLookupStoreByAddress(@NonNull AddressSearchRequest request) {
        try {
            final String address = GoogleServiceUtils.concatAddress(request.street(), request.city(), request.state());
            final Map<String, String> options = GoogleServiceUtils.createQueryMap(request.location(), request.radius());
            final Call<GoogleLookupResponse> queryCall = ServiceGenerator.getInstance()
                    .createShortService(GoogleRemoteService.class)
                    .lookUpStore(LOOKUP_STORE_HOST_API, address, request.apiKey(), options);
            calls.add(queryCall);
            // Blocks until the response arrives, and a thrown I/O or parse error is caught and
            // answered with EMPTY.
            Response<GoogleLookupResponse> response = queryCall.execute();
            if (response.isSuccessful()) {
                GoogleLookupResponse googleLookupResponse = response.body();
                if (googleLookupResponse == null) {
                    googleLookupResponse = EMPTY;
                }
                return googleLookupResponse;
            } else {
                Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return EMPTY;
    }

}
