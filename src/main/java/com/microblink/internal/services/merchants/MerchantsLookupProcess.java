package com.microblink.internal.services.merchants;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.microblink.OnNullableCompleteListener;
import com.microblink.core.Timberland;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.internal.Sdk;
import com.microblink.internal.merchant.MerchantDetection;
import com.microblink.internal.phone.PhoneResultMapper;
import com.microblink.internal.services.lookup.StoreLookUpServiceFactory;
import com.microblink.internal.services.lookup.StoreLookupRepository;
import com.microblink.internal.services.lookup.StoreLookupRequest;
import com.microblink.internal.services.lookup.StoresLookupService;

/**
 * Merchant lookup against the SDK's own store service.
 */
public final class MerchantsLookupProcess implements MerchantDetectionProcess {

    @NonNull
    private final Sdk sdk;

    private StoreLookupRepository repository;

    public MerchantsLookupProcess(@NonNull Sdk sdk) {
        this.sdk = sdk;
    }

    @NonNull
    private StoreLookupRepository repository(@NonNull StoreLookupRequest request) {
        //noinspection unchecked
        repository = new StoreLookupRepository<>(
                StoreLookUpServiceFactory.create(StoreLookUpServiceFactory.BLINK, StoresLookupService.class),
                new PhoneResultMapper(sdk, request));
        return repository;
    }

    @Override
    public void enqueue(@NonNull StoreLookupRequest request, @NonNull OnNullableCompleteListener<MerchantDetection> listener) {
        repository(request).enqueue(request, (ignored, result) -> listener.onComplete(result));
    }

    @NonNull
    @Override
    public Task<MerchantDetection> enqueue(@NonNull StoreLookupRequest request) {
        final TaskCompletionSource<MerchantDetection> source = new TaskCompletionSource<>();
        try {
            ExecutorSupplier.getInstance().io().execute(() -> {
                MerchantDetection detection = null;
                try {
                    detection = execute(request);
                } catch (Exception e) {
                    Timberland.e(e);
                }
                source.setResult(detection);
            });
        } catch (Exception e) {
            Timberland.e(e);
            source.setResult(null);
        }
        return source.getTask();
    }

    @Nullable
    @Override
    public MerchantDetection execute(@NonNull StoreLookupRequest request) {
        return repository(request).execute(request);
    }

    @Override
    public void cancel() {
        if (repository != null) {
            repository.cancel();
        }
    }
}
