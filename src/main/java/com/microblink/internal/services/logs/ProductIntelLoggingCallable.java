/*
 * Flattens a list of product intel lookup results into one ordered form field map. It posts the
 * map synchronously through LoggingRemoteService and reduces the outcome to a readable message.
 * Because the network call blocks, it is meant to run on an executor, as LoggingServiceImpl does.
 * Every failure path returns text instead of throwing.
 */
package com.microblink.internal.services.logs;

import androidx.annotation.NonNull;

import com.microblink.BlinkReceiptSdk;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.ProductIntelMapper;
import com.microblink.core.internal.services.ProductIntelLookupResults;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.core.internal.services.ServiceUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import retrofit2.Response;

/**
 * Logs taken intelligence data to remote server.
 */
public final class ProductIntelLoggingCallable implements Callable<String> {

    @NonNull
    private final String id;
    @NonNull
    private final List<ProductIntelLookupResults> responses;

    /**
     * Default constructor.
     * @param id to be logged.
     * @param responses to be logged.
     */
    public ProductIntelLoggingCallable(@NonNull final String id, @NonNull final List<ProductIntelLookupResults> responses) {
        this.id = id;
        this.responses = responses;
    }

    @NonNull
    @Override
    public String call() {
        try {
            // LinkedHashMap keeps fields in insertion order, response by response. putAll replaces
            // a key already present, so a later response's field with the same key wins.
            final Map<String, String> queryParams = new LinkedHashMap<>();
            // With a null or empty list the map stays empty, and the POST is still sent with no
            // fields.
            if (!CollectionUtils.isNullOrEmpty(responses)) {
                final int size = responses.size();
                for (int i = 0; i < size; i++) {
                    queryParams.putAll(ProductIntelMapper.toParameters(responses.get(i), i, BlinkReceiptSdk.debug(), id));
                }
            }

            final LoggingRemoteService service = ServiceGenerator.getInstance().createService(LoggingRemoteService.class);
            final Response<String> response = service.log(queryParams).execute();

            if (response.isSuccessful()) {
                return "Product intel service log success!";
            } else {
                // Error status is returned as a message, not thrown, so the wrapping Task still
                // succeeds with this text as its result.
                return ServiceUtils.errorMessage(response.errorBody());
            }

        } catch (Exception e) {
            Timberland.e(e);
            // Any exception from mapping, service creation or the network call becomes the
            // returned text, so call never throws.
            return e.toString();
        }
    }
}
