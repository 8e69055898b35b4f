/*
 * Finds a merchant for a receipt by sending the receipt's merchant guess, address, city, state,
 * zip and phone to a remote long-tail merchant service. The request runs on the shared IO executor
 * while the calling thread blocks for up to 5 seconds, so merchant() must not run on the main
 * thread, where Tasks.await throws. On success with a non-empty name, a result with source "LONG
 * TAIL MERCHANT LOOKUP" is stored on the receipt and then read back. A timeout, failure or
 * exception gives null.
 */
package com.microblink;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.Timberland;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.core.internal.services.LongTailMerchant;
import com.microblink.core.internal.services.LongTailMerchantDetection;
import com.microblink.core.internal.services.LongTailMerchantServiceImpl;
import com.microblink.internal.merchant.MerchantHandler;
import com.microblink.internal.merchant.MerchantResult;

import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

final class LongTailMerchantResultHandler implements MerchantHandler {

    private final Receipt receipt;

    public LongTailMerchantResultHandler(@NonNull Receipt receipt) {
        this.receipt = receipt;
    }

    @Override
    @Nullable
    public MerchantResult merchant() {
        try {
            // Tasks.await throws TimeoutException after 5 seconds, or ExecutionException if the
            // service call failed; both land in the outer catch and return null.
            deliver(Tasks.await(
                Tasks.call(
                        ExecutorSupplier.getInstance().io(),
                        () -> new LongTailMerchantServiceImpl().merchant(
                            new LongTailMerchant(
                                    TypeValueUtils.value(receipt.merchantMatchGuess()),
                                    TypeValueUtils.value(receipt.storeAddress()),
                                    TypeValueUtils.value(receipt.storeCity()),
                                    TypeValueUtils.value(receipt.storeState()),
                                    TypeValueUtils.value(receipt.storeZip()),
                                    TypeValueUtils.value(receipt.storePhone())
                            )
                        )
                    )
            , 5, TimeUnit.SECONDS), response -> {
                try {
                    // An unsuccessful response or one without a detection leaves the receipt
                    // untouched, so the value read back afterwards is whatever it held before.
                    final LongTailMerchantDetection merchantDetection = response.success()
                            ? response.merchantDetection()
                            : null;

                    final String merchantName = merchantDetection != null ? merchantDetection.merchantName() : null;
                    if (!StringUtils.isNullOrEmpty(merchantName)) {
                        final MerchantResult merchantResult = new MerchantResult();
                        merchantResult.source = "LONG TAIL MERCHANT LOOKUP";
                        merchantResult.name = merchantName;
                        receipt.longTailMerchantName(merchantResult);
                    }
                } catch (Exception e) {
                    Timberland.e(e);
                }
            });

            // The response is handled on this thread before the name is read back.
            return receipt.longTailMerchant();
        } catch (Exception e) {
            Timberland.e(e);
            return null;
        }
    }

    /**
     * Calls the listener right away on the current thread, which is what lets merchant() read the
     * stored result straight after.
     */
    private static <T> void deliver(T result, @NonNull OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
    }
}
