package com.microblink.internal.services.merchants;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.microblink.Cancelable;
import com.microblink.OnNullableCompleteListener;
import com.microblink.internal.merchant.MerchantDetection;
import com.microblink.internal.services.lookup.StoreLookupRequest;

/**
 * One way of finding the merchant of a receipt from a store lookup request (phone, address,
 * store number): blocking, with a listener, or as a task.
 */
public interface MerchantDetectionProcess extends Cancelable {

    void enqueue(@NonNull StoreLookupRequest request, @NonNull OnNullableCompleteListener<MerchantDetection> listener);

    @NonNull
    Task<MerchantDetection> enqueue(@NonNull StoreLookupRequest request);

    @Nullable
    MerchantDetection execute(@NonNull StoreLookupRequest request);

    @Override
    void cancel();
}
