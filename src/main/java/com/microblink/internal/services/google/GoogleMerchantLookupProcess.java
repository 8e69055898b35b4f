/*
 * Runs a store lookup for merchant detection in one of three ways: synchronously, as a Task, or
 * with a callback. Each path first stamps the request with the globally configured API key and a
 * fixed radius. It then builds a new StoreLookupRepository whose response a
 * GooglePhoneResultMapper turns into a MerchantDetection. Only the most recently created
 * repository is kept in a field, so cancel() reaches that lookup alone, and an earlier lookup can
 * no longer be cancelled once another has started.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.microblink.BlinkReceiptSdk;
import com.microblink.OnNullableCompleteListener;
import com.microblink.core.Timberland;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.internal.Sdk;
import com.microblink.internal.merchant.GooglePhoneResultMapper;
import com.microblink.internal.merchant.MerchantDetection;
import com.microblink.internal.services.lookup.StoreLookUpServiceFactory;
import com.microblink.internal.services.lookup.StoreLookupRepository;
import com.microblink.internal.services.lookup.StoreLookupRequest;
import com.microblink.internal.services.merchants.MerchantDetectionProcess;

import androidx.annotation.Nullable;

public class GoogleMerchantLookupProcess implements MerchantDetectionProcess {
    /**
     * Set on every request, replacing whatever radius the caller had put there.
     */
    private static final int DEFAULT_SEARCH_RADIUS = 50;

    @NonNull
    private final Sdk sdk;
    private StoreLookupRepository repository;

    public GoogleMerchantLookupProcess(@NonNull Sdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void cancel() {
        if (repository != null) {
            repository.cancel();
        }
    }

    @Override
    public Task<MerchantDetection> enqueue(@NonNull StoreLookupRequest request) {
        // The Task from this method never fails. An exception thrown by execute on the io
        // executor, or by scheduling the work itself, completes the Task with a null result
        // instead, so callers must treat null as "no detection".
        final TaskCompletionSource<MerchantDetection> taskCompletionSource = new TaskCompletionSource<>();
        try {
            ExecutorSupplier.getInstance().io().execute(() -> {
                try {
                    taskCompletionSource.setResult(execute(request));
                } catch (Exception e) {
                    Timberland.e(e);
                    taskCompletionSource.setResult(null);
                }
            });
        } catch (Exception ex) {
            Timberland.e(ex);
            taskCompletionSource.setResult(null);
        }
        return taskCompletionSource.getTask();
    }

    @Override
    @Nullable
    public MerchantDetection execute(@NonNull StoreLookupRequest request) {
        // Changes the caller's request in place, so the same request object still carries this key
        // and radius after the call returns.
        request.apiKey(BlinkReceiptSdk.googleApiKey()).radius(DEFAULT_SEARCH_RADIUS);
        repository = new StoreLookupRepository<>(StoreLookUpServiceFactory.create(0, GoogleStoreService.class), new GooglePhoneResultMapper(sdk, request.rawResults()));
        return repository.execute(request);
    }

    @Override
    public void enqueue(@NonNull StoreLookupRequest request, @NonNull OnNullableCompleteListener<MerchantDetection> callback) {
        request.apiKey(BlinkReceiptSdk.googleApiKey()).radius(DEFAULT_SEARCH_RADIUS);
        repository = new StoreLookupRepository<>(StoreLookUpServiceFactory.create(0, GoogleStoreService.class), new GooglePhoneResultMapper(sdk, request.rawResults()));
        // Only the result is passed on to the callback; the request that the repository hands back
        // is dropped.
        repository.enqueue(request, (request1, result) -> {
            callback.onComplete(result);
        });
    }
}
