package com.microblink.internal.services;

import android.content.Context;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.internal.RawTextRetailerRequestMapper;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs one retailer identification synchronously. The mapper turns raw content into a request,
 * ServiceGenerator for the stored context creates the Retrofit service, and the call executes on
 * the current thread. It returns the parsed body on success, and null on an unsuccessful response
 * or any thrown error, which is logged.
 */
public class RawTextRetailerIdentificationServiceImpl {

    @NonNull
    private final RawTextRetailerRequestMapper mapper;

    @NonNull
    private final Context context;

    public RawTextRetailerIdentificationServiceImpl(@NonNull Context context) {
        this.mapper = new RawTextRetailerRequestMapper();
        this.context = context;
    }

    /**
     * Constructor for injection; the single-argument constructor builds its own mapper instead.
     */
    @Inject
    public RawTextRetailerIdentificationServiceImpl(@NonNull RawTextRetailerRequestMapper mapper, @NonNull Context context) {
        this.mapper = mapper;
        this.context = context;
    }

    public RawTextRetailer identifyRetailer(@NonNull String content) {
        final RawTextRetailerIdentificationRequest request = mapper.transform(content);
        final Call<RawTextRetailer> service = ServiceGenerator
                .getInstance(context)
                .createService(RawTextRetailerIdentificationService.class)
                .identifyRetailer(request);
        try {
            // execute is synchronous and blocks until the network call finishes.
            final Response<RawTextRetailer> response = service.execute();
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (Throwable e) {
            Timberland.e(e);
        }
        return null;
    }
}
