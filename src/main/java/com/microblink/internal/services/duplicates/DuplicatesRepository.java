/*
 * Builds SearchParameters from a Receipt plus the caller's products, fraud data and merchant
 * details, and runs the duplicate search as a Play services Task on a caller-chosen executor. The
 * public constructor uses DuplicateSearchServiceImpl, while the private one accepts any service.
 */
package com.microblink.internal.services.duplicates;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.Receipt;
import com.microblink.core.DateTime;
import com.microblink.core.Product;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class DuplicatesRepository {
    @NonNull private final DuplicateSearchService service;

    public DuplicatesRepository() {
        this(new DuplicateSearchServiceImpl());
    }

    /**
     * Receipt fields are read inside the task, on the executor's thread, not when this method is
     * called; an exception thrown there fails the returned Task rather than reaching the caller.
     */
    @NonNull
    public Task<DuplicateSearchResponse> duplicate(
            @NonNull Executor executor,
            @NonNull Receipt receipt,
            @NonNull List<Product> products,
            float merchantConfidence,
            @Nullable Map<String, String> fraudData,
            @Nullable Map<String, String> merchantDetectionResults) {
        return Tasks.call(
                executor,
                () -> {
                    // A receipt without a purchase date-time passes null for both date and time
                    // instead of failing.
                    DateTime dateTime = receipt.purchaseDateTime();
                    return service.execute(
                            SearchParameters.newBuilder()
                                    .blinkReceiptId(receipt.blinkReceiptId())
                                    .phoneNumber(receipt.storePhone())
                                    .zipCode(receipt.storeZip())
                                    .total(receipt.total())
                                    .last4CreditCard(receipt.last4Digits())
                                    .time(dateTime != null ? dateTime.time() : null)
                                    .transactionId(receipt.transactionId())
                                    .cashierId(receipt.cashierId())
                                    .merchantName(receipt.merchantName())
                                    .registerId(receipt.registerId())
                                    .products(products)
                                    .date(dateTime != null ? dateTime.date() : null)
                                    .fraudData(fraudData)
                                    .merchantConfidence(merchantConfidence)
                                    .screenFound(receipt.foundScreen())
                                    .merchantDetectionResults(merchantDetectionResults)
                                    .build());
                });
    }

    /**
     * Lets a different DuplicateSearchService be supplied; the public constructor is its only
     * caller here.
     */
    private DuplicatesRepository(@NonNull DuplicateSearchService service) {
        this.service = service;
    }
}
