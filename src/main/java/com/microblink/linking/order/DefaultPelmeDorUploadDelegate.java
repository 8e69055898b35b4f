/*
 * Flattens a ReceiptSaveRequest into a parameter map and posts it through a Retrofit service
 * obtained from ServiceGenerator, reporting every outcome as one string to the callback. The
 * string is a fixed success text, the server's error message, or an exception's text. A call that
 * was cancelled reports nothing.
 */
package com.microblink.linking.order;

import androidx.annotation.NonNull;

import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.core.internal.services.ServiceUtils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The safe default implementation of {@link PelmeDorUploadDelegate}
 * Calls {@link ResultCallback#onResult} with the error text for any failure
 */
@Deprecated
public final class DefaultPelmeDorUploadDelegate implements PelmeDorUploadDelegate {

    @Override
    public void upload(@NonNull ReceiptSaveRequest pelmedor, @NonNull final ResultCallback2<String> callback) {
        // Exceptions from building the map, creating the service or enqueueing are caught below
        // and passed to the callback, so no failure reaches the caller.
        try {
            // Create a parameter map from the pelmeDor summary model.
            final Map<String, String> parameter = pelmedor.toParameterMap();

            final ReceiptUploadService service = ServiceGenerator.getInstance().createService(ReceiptUploadService.class);
            final Call<String> call = service.uploadEReceipts(parameter);

            // enqueue sends the request asynchronously; upload returns before either callback
            // method runs.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    try {
                        if (response.isSuccessful()) {
                            callback.onResult("e-receipts create success from server!");
                        } else {
                            // A non-2xx response still arrives here, not in onFailure;
                            // ServiceUtils turns its error body into the message passed on.
                            callback.onResult(ServiceUtils.errorMessage(response.errorBody()));
                        }
                    } catch (Exception e) {
                        callback.onResult(e.toString());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    // ignore when call is canceled
                    if (call.isCanceled()) {
                        return;
                    }
                    callback.onResult(t.toString());
                }
            });
        } catch (Exception e) {
            callback.onResult(e.toString());
        }
    }

}
