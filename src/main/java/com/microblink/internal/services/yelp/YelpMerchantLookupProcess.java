/*
 * Adapts the Yelp phone lookup to the merchant detection interface. Every lookup stamps the Yelp
 * API key onto the request, then builds a fresh StoreLookupRepository around a
 * YelpStoreLookupServiceImpl and a YelpPhoneResultMapper. That repository is stored in the
 * volatile field and the work is delegated to it, so cancel acts only on the most recently created
 * repository. The Task-returning enqueue runs execute on the IO executor and completes the task
 * with the detection, or with null on any error.
 */
package com.microblink.internal.services.yelp;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.microblink.BlinkReceiptSdk;
import com.microblink.OnNullableCompleteListener;
import com.microblink.core.Timberland;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.internal.Sdk;
import com.microblink.internal.merchant.MerchantDetection;
import com.microblink.internal.merchant.YelpPhoneResultMapper;
import com.microblink.internal.services.lookup.StoreLookUpServiceFactory;
import com.microblink.internal.services.lookup.StoreLookupRepository;
import com.microblink.internal.services.lookup.StoreLookupRequest;
import com.microblink.internal.services.merchants.MerchantDetectionProcess;

import androidx.annotation.Nullable;

/**
 * This class represents a merchant lookup process that uses Yelp for the merchant data.
 */
public final class YelpMerchantLookupProcess implements MerchantDetectionProcess {

    @NonNull
    private final Sdk sdk;

    /**
     * Null until the first lookup and replaced on each one; volatile so a cancel from another
     * thread sees the latest assignment.
     */
    private volatile StoreLookupRepository repository;

    public YelpMerchantLookupProcess(@NonNull Sdk sdk) {
        this.sdk = sdk;
    }

    /**
     * @see MerchantDetectionProcess#enqueue(StoreLookupRequest, OnNullableCompleteListener)
     */
    @Override
    public void enqueue(@NonNull StoreLookupRequest request, @NonNull
            OnNullableCompleteListener<MerchantDetection> listener) {
        // This mutates the caller's request so the service can later send the key as a bearer
        // Authorization header.
        request.apiKey(BlinkReceiptSdk.yelpApiKey());
        //noinspection unchecked
        repository = new StoreLookupRepository<>(
                StoreLookUpServiceFactory.create(
                        1,
                        YelpStoreLookupServiceImpl.class
                ),
                new YelpPhoneResultMapper(sdk)
        );

        // noinspection unchecked
        repository.enqueue(request, (ignoredRequest, response) -> listener.onComplete(response));
    }

    /**
     * @see MerchantDetectionProcess#cancel()
     */
    @Override
    public void cancel() {
        // Before any lookup there is nothing to cancel, so the call does nothing.
        if (repository != null) {
            repository.cancel();
        }
    }

    /**
     * @see MerchantDetectionProcess#execute(StoreLookupRequest)
     */
    @Override
    public @Nullable MerchantDetection execute(@NonNull StoreLookupRequest request) {
        request.apiKey(BlinkReceiptSdk.yelpApiKey());
        //noinspection unchecked
        repository = new StoreLookupRepository<>(
                StoreLookUpServiceFactory.create(
                        1,
                        YelpStoreLookupServiceImpl.class
                ),
                new YelpPhoneResultMapper(sdk)
        );
        // noinspection unchecked
        return repository.execute(request);
    }

    /**
     * Gives a Task instead of a listener; the task always completes successfully, with null
     * standing for both no match and failure.
     */
    @Override
    public Task<MerchantDetection> enqueue(@NonNull StoreLookupRequest request) {
        TaskCompletionSource<MerchantDetection> taskSource = new TaskCompletionSource<>();

        // If handing the job to the executor itself throws, the task is completed with null at
        // once rather than left pending.
        try {

            ExecutorSupplier.getInstance().io().execute(() -> {

                // An exception thrown here completes the task with null so it never stays pending.
                try {
                    // This blocks on the IO thread; a null detection is a normal outcome, passed
                    // on as the task result.
                    MerchantDetection detection = execute(request);
                    taskSource.setResult(detection);
                } catch (Exception e) {
                    Timberland.e(e);
                    taskSource.setResult(null);
                }
            });

        } catch (Exception e) {
            Timberland.e(e);
            taskSource.setResult(null);
        }
        return taskSource.getTask();
    }
}
