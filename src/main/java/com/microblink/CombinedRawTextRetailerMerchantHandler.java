/*
 * Looks up a merchant from a receipt's combined raw text. The text goes to a
 * RawTextRetailerCallable, which runs on the shared IO executor, and the caller blocks for up to
 * five seconds waiting for it. A non-null answer is recorded on the receipt through
 * textBasedMerchant and then returned. Any failure along the way, such as a timeout or an
 * exception from the task, is logged and becomes a null result.
 */
package com.microblink;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.StringType;
import com.microblink.core.Timberland;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.RawTextRetailerCallable;
import com.microblink.internal.merchant.MerchantHandler;
import com.microblink.internal.merchant.MerchantResult;

import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

final class CombinedRawTextRetailerMerchantHandler implements MerchantHandler {

    private final Receipt receipt;

    private final Context context;

    public CombinedRawTextRetailerMerchantHandler(@NonNull Context context, @NonNull Receipt receipt) {
        this.receipt = receipt;
        this.context = context;
    }

    @Nullable
    @Override
    public MerchantResult merchant() {
        try {
            StringType type = receipt.combinedRaw();
            // With no combined raw text there is nothing to match, so no task is started and the
            // method falls through to null.
            if (type != null) {

                String text = TypeValueUtils.value(type);
                // The success listener also stores the result on the receipt; the answer itself is
                // taken from the awaited task.
                Task<MerchantResult> retailerResultTask = Tasks.call(
                        ExecutorSupplier.getInstance().io(),
                        new RawTextRetailerCallable(context, text)
                ).addOnSuccessListener(receipt::textBasedMerchant);

                // Blocks the calling thread. Tasks.await throws TimeoutException after five
                // seconds, and it also refuses to run on the main thread, so callers need a
                // background thread. The catch below logs both cases and returns null.
                MerchantResult result = Tasks.await(retailerResultTask, 5, TimeUnit.SECONDS);

                if (result != null) {
                    receipt.textBasedMerchant(result);
                    return result;
                }
            }
        } catch (Exception e) {
            Timberland.e(e);
        }

        return null;
    }
}
