/*
 * Implements ReceiptService over Retrofit: each method asks the ServiceGenerator singleton for a
 * ReceiptApi service, runs the call synchronously with execute(), and returns the parsed body on
 * success. For a non-2xx response, each method passes ServiceGenerator's errorMessage of the error
 * body to Timberland.e. Any exception is caught and passed to Timberland.e, so exceptions do not
 * reach callers, who get the body or null. Because execute() blocks, each method is marked for
 * worker threads and must not run on the main thread.
 */
package com.microblink.core.internal.services;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.microblink.core.Timberland;
import com.microblink.core.api.ReceiptApi;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

@SuppressWarnings("WeakerAccess")
@Instrumented
public final class ReceiptServiceImpl implements ReceiptService {

    @Override
    @androidx.annotation.WorkerThread public @Nullable List<PelmeDor> aggregateResults(@NonNull List<AggregateRequest> aggregateRequests) {
        try {
            final Response<List<PelmeDor>> response = ServiceGenerator.getInstance()
                    .createService(ReceiptApi.class)
                    .fetchAggregatedData(
                            this.buildRequestMap(aggregateRequests)
                    )
                    .execute();

            if (response.isSuccessful()) {
                // The body can itself be null on a successful response with no content, so null
                // does not always mean failure.
                return response.body();
            }

            Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

    @Override
    @androidx.annotation.WorkerThread public @Nullable ReceiptInfo information(@NonNull String blinkReceiptId) {
        try {
            final Uri baseUrl = Uri.parse("https://licensing.service.example/api/debugs/blink_receipt_id");
            // appendQueryParameter percent-encodes the id, so an id containing reserved characters
            // such as & still forms one parameter.
            final Uri withQueryParameter = baseUrl
                    .buildUpon()
                    .appendQueryParameter("blink_receipt_id", blinkReceiptId)
                    .build();

            final Response<ReceiptInfo> response = ServiceGenerator.getInstance().createService(ReceiptApi.class)
                    .fetchReceiptInfo(withQueryParameter.toString()).execute();

            if (response.isSuccessful()) {
                return response.body();
            }

            Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

    @Override
    @androidx.annotation.WorkerThread public @Nullable Bitmap frame(@NonNull String key) {
        try {
            final Response<ResponseBody> response = ServiceGenerator.getInstance().createService(ReceiptApi.class).fetchRaw(key).execute();
            if (response.isSuccessful()) {
                // decodeStream returns null if the bytes are not a decodable image; the body is
                // closed once decoding finishes.
                try (ResponseBody body = response.body()) {
                    // If body() is null, byteStream() throws inside the outer try, which logs the
                    // exception and returns null.
                    return BitmapFactoryInstrumentation.decodeStream(body.byteStream());
                }
            }

            Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

    // Flattens the requests into form fields keyed as pelmedor[index][field].
    public final Map<String, String> buildRequestMap(@NonNull List<AggregateRequest> aggregateRequests) {
        final Map<String, String> fields = new HashMap<>();
        // For two requests this yields six entries: ereceipt[0][blink_receipt_id],
        // ereceipt[0][merchant_name] and ereceipt[0][order_number], then the same three under
        // ereceipt[1]. An empty list yields an empty map. A HashMap keeps no order, so the entries
        // iterate in any order.
        for (int index = 0; index < aggregateRequests.size(); index += 1) {
            fields.put(indexedKey(index, "blink_receipt_id"), aggregateRequests.get(index).blinkReceiptId());
            fields.put(indexedKey(index, "merchant_name"), aggregateRequests.get(index).merchantName());
            fields.put(indexedKey(index, "order_number"), aggregateRequests.get(index).orderNumber());
        }
        return fields;
    }

    public final String indexedKey(int index, String key) {
        // Locale.US keeps %d in ASCII digits whatever the device locale, so a key reads
        // ereceipt[3][...] on every device.
        return String.format(Locale.US, "ereceipt[%d][%s]", index, key);
    }
}
