/*
 * Looks up a store on the remote store service, preferring the formatted phone number and falling
 * back to the store number, each paired with the request's banner id. enqueue and execute make the
 * same choice. enqueue reports through the listener from Retrofit's callback, while execute blocks
 * the calling thread. A missing key, error status, null body or exception yields the shared EMPTY
 * response rather than null or a thrown exception.
 */
package com.microblink.internal.services.lookup;

import androidx.annotation.NonNull;

import com.microblink.OnCompleteListener;
import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.internal.phone.PhoneNumberFormatter;
import com.microblink.internal.services.store.StoreLookUpResponse;
import com.microblink.internal.services.store.StoreRemoteService;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Default Store lookup service which is used to find a store (e.g. phone number + banner id).
 */
public class StoreLookUpServiceImpl implements StoresLookupService {

    /**
     * A single instance returned for every miss, so all callers receive the same object for "no
     * result".
     */
    private final static StoreLookUpResponse EMPTY = new StoreLookUpResponse();

    /**
     * Normalizes the phone number before it is sent; the public constructor always uses
     * BlinkPhoneNumberFormatter.
     */
    private final PhoneNumberFormatter formatter;

    /**
     * Default constructor.
     */
    public StoreLookUpServiceImpl() {
        this(new BlinkPhoneNumberFormatter());
    }

    /**
     * Constructor with the phone number formatter to use.
     */
    private StoreLookUpServiceImpl(@NonNull final PhoneNumberFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * No Call is kept, so there is nothing to cancel here; in-flight requests run to completion
     * and still notify their listeners.
     */
    @Override
    public void cancel() {
        // intentionally left blank!
    }

    @Override
    public void enqueue(@NonNull final StoreLookupRequest request, @NonNull final OnCompleteListener<StoreLookUpResponse> listener) {
        try {
            // A number that strips to empty, for example "()-", counts as absent, and the lookup
            // falls back to the store number.
            final String phoneNumberString = formatter.format(request.phoneNumber());
            final int bannerId = request.bannerId();
            final String storeNumber = request.storeNumber();
            final Call<StoreLookUpResponse> service;
            // Phone number takes priority: when both phone and store number are set, only the
            // phone lookup is sent.
            if (!StringUtils.isNullOrEmpty(phoneNumberString)) {
                service = ServiceGenerator.getInstance()
                        .createService(StoreRemoteService.class)
                        .lookUpStoreByPhoneNumber(phoneNumberString, bannerId);
            } else {
                if (!StringUtils.isNullOrEmpty(storeNumber)) {
                    service = ServiceGenerator.getInstance()
                            .createService(StoreRemoteService.class)
                            .lookupStoreByStoreNumber(storeNumber, bannerId);
                } else {
                    // With neither key present, the listener completes at once on the calling
                    // thread with EMPTY, and no request is made.
                    listener.onComplete(EMPTY);
                    return;
                }
            }
            service.enqueue(new Callback<StoreLookUpResponse>() {
                @Override
                public void onResponse(@NonNull Call<StoreLookUpResponse> call,
                                       @NonNull final Response<StoreLookUpResponse> response) {
                    // Starting from EMPTY means an error status or an exception while reading the
                    // body still reaches the listener as a non-null result.
                    StoreLookUpResponse result = EMPTY;
                    try {
                        if (response.isSuccessful()) {
                            final StoreLookUpResponse body = response.body();
                            result = body != null ? body : EMPTY;
                        } else {
                            final String errorMessage = ServiceGenerator.getInstance().errorMessage(response.errorBody());
                            Timberland.e(errorMessage);
                        }
                    } catch (Exception e) {
                        Timberland.e(e);
                    }
                    // Sits outside the try, so the listener is notified once whatever happened
                    // above.
                    listener.onComplete(result);

                }

                @Override
                public void onFailure(@NonNull Call<StoreLookUpResponse> call, @NonNull Throwable t) {
                    // A cancelled call ends here without notifying the listener; every other
                    // failure delivers EMPTY.
                    if (call.isCanceled()) return;
                    Timberland.e(t);
                    listener.onComplete(EMPTY);
                }
            });

        } catch (Exception e) {
            // Exceptions while building the call, such as from request accessors or
            // ServiceGenerator, also reach the listener with EMPTY.
            Timberland.e(e);
            listener.onComplete(EMPTY);
        }
    }

    /**
     * Makes the same key choice as enqueue, but service.execute() blocks until the response
     * arrives, hence the worker-thread annotation.
     */
    @androidx.annotation.WorkerThread
    @Override
    public @NonNull StoreLookUpResponse execute(@NonNull final StoreLookupRequest request) {
        try {
            final String phoneNumberString = formatter.format(request.phoneNumber());
            final int bannerId = request.bannerId();
            final String storeNumber = request.storeNumber();
            final Call<StoreLookUpResponse> service;
            if (!StringUtils.isNullOrEmpty(phoneNumberString)) {
                service = ServiceGenerator.getInstance()
                        .createService(StoreRemoteService.class)
                        .lookUpStoreByPhoneNumber(phoneNumberString, bannerId);
            } else {
                if (!StringUtils.isNullOrEmpty(storeNumber)) {
                    service = ServiceGenerator.getInstance()
                            .createService(StoreRemoteService.class)
                            .lookupStoreByStoreNumber(storeNumber, bannerId);
                } else {
                    // With no key, returns EMPTY without any network call.
                    return EMPTY;
                }
            }

            // Network or conversion failures throw here and are caught below, which returns EMPTY.
            final Response<StoreLookUpResponse> response = service.execute();
            if (response.isSuccessful()) {
                final StoreLookUpResponse body = response.body();
                return body != null ? body : EMPTY;
            } else {
                // The error body is only logged; callers cannot tell an error status from a miss,
                // since both return EMPTY.
                final String errorMessage = ServiceGenerator.getInstance().errorMessage(response.errorBody());
                Timberland.e(errorMessage);
                return EMPTY;
            }

        } catch (Exception e) {
            Timberland.e(e);
            return EMPTY;
        }
    }
}
