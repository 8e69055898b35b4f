/*
 * Sends a scan summary to the receipts endpoint. It gathers the model's summary fields and the ids
 * of qualified promotions, gets a Retrofit service, and enqueues the call. Every outcome reaches
 * the listener as one String: a success body, an error body, a transport failure or a thrown
 * exception. Callers therefore can't tell success from failure by type. A cancelled call is the
 * only case that reports nothing.
 */
package com.microblink.internal.services.summary;

import androidx.annotation.NonNull;

import com.microblink.OnCompleteListener;
import com.microblink.core.Promotion;
import com.microblink.core.ScanResults;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.core.internal.services.ServiceUtils;
import com.microblink.internal.services.receipt.ReceiptRemoteService;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SummaryServiceImpl implements SummaryService {

    @Override
    public void summary(@NonNull final SummaryModel model, @NonNull final OnCompleteListener<String> onCompleteListener) {
        try {
            final ScanResults results = model.results();
            final Map<String, String> summary = model.summary();
            final List<Promotion> promotions = results.qualified();
            // Stays null when promotions are null or empty, which leaves the promotion_ids[] field
            // out of the request.
            List<String> promotionIds = null;
            if (!CollectionUtils.isNullOrEmpty(promotions)) {
                promotionIds = CollectionUtils.newArrayList(new String[0]);
                for (Promotion promotion : promotions) {
                    // Long ids are sent as decimal strings, e.g. 42 becomes "42", in the order
                    // results.qualified() returns them.
                    promotionIds.add(Long.toString(promotion.id()));
                }
            }
            final ReceiptRemoteService service = ServiceGenerator.getInstance().createService(ReceiptRemoteService.class);
            final Call<String> call = service.summary(summary, promotionIds);
            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(@NonNull final Call<String> call, @NonNull final Throwable t) {
                    // A cancelled call also lands in onFailure. Returning here keeps a
                    // cancellation from being reported to the listener as an error.
                    if (call.isCanceled()) {
                        return;
                    }
                    final String errorMessage = t.toString();
                    Timberland.e(t);
                    onCompleteListener.onComplete(errorMessage);
                }

                @Override
                public void onResponse(@NonNull final Call<String> call, @NonNull final Response<String> response) {
                    try {
                        final String serviceResponse;
                        if (response.isSuccessful()) {
                            final String body = response.body();
                            // A 2xx reply with a null body still reaches the listener, with a
                            // fixed placeholder message instead of null.
                            serviceResponse = body != null ? body : "No response from server!";
                        } else {
                            // For a non-2xx reply, the error body goes through
                            // ServiceUtils.errorMessage, and the listener receives that text
                            // exactly as it would a success body.
                            serviceResponse = ServiceUtils.errorMessage(response.errorBody());
                        }
                        onCompleteListener.onComplete(serviceResponse);
                    } catch (Exception e) {
                        // Failures while reading the reply still call the listener, with the
                        // exception's toString.
                        String errorMessage = e.toString();
                        Timberland.e(e);
                        onCompleteListener.onComplete(errorMessage);
                    }
                }
            });
        } catch (Exception e) {
            // Covers setup failures, such as model.results() returning null or service creation
            // throwing. The listener then gets the exception text, and the call is never enqueued.
            final String errorMessage = e.toString();
            Timberland.e(e);
            onCompleteListener.onComplete(errorMessage);
        }
    }
}
