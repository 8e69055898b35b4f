package com.microblink.internal.services.merchants;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.microblink.OnNullableCompleteListener;
import com.microblink.core.Timberland;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.internal.merchant.MerchantDetection;
import com.microblink.internal.merchant.MerchantResultValidator;
import com.microblink.internal.services.lookup.StoreLookupRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of merchant detection processes: each is asked in the order chained, and the first
 * detection whose merchant result the validator accepts is the answer.
 */
public final class MerchantLookupProcess implements MerchantDetectionProcess {

    @NonNull
    private final MerchantResultValidator validator;

    private final List<MerchantDetectionProcess> processes = new ArrayList<>();

    private volatile boolean canceled;

    public MerchantLookupProcess(@NonNull MerchantResultValidator validator) {
        this.validator = validator;
    }

    @NonNull
    public MerchantLookupProcess chain(@NonNull MerchantDetectionProcess process) {
        processes.add(process);
        return this;
    }

    @Nullable
    @Override
    public MerchantDetection execute(@NonNull StoreLookupRequest request) {
        canceled = false;
        MerchantDetection last = null;
        for (MerchantDetectionProcess process : new ArrayList<>(processes)) {
            if (canceled) {
                return null;
            }
            try {
                final MerchantDetection detection = process.execute(request);
                if (detection != null) {
                    last = detection;
                    if (validator.valid(detection.merchantResult)) {
                        return detection;
                    }
                }
            } catch (Exception e) {
                Timberland.e(e);
            }
        }
        return last;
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

    @Override
    public void enqueue(@NonNull StoreLookupRequest request, @NonNull OnNullableCompleteListener<MerchantDetection> listener) {
        enqueue(request).addOnCompleteListener(task -> listener.onComplete(task.isSuccessful() ? task.getResult() : null));
    }

    @Override
    public void cancel() {
        canceled = true;
        for (MerchantDetectionProcess process : processes) {
            process.cancel();
        }
    }
}
