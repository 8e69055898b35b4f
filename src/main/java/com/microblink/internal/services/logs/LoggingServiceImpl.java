/*
 * Wraps a ProductIntelLoggingCallable in a Play services Task run on the caller's executor. The
 * blocking upload therefore runs wherever that executor dispatches it, and its outcome message
 * becomes the Task result.
 */
package com.microblink.internal.services.logs;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.internal.services.ProductIntelLookupResults;

import java.util.List;
import java.util.concurrent.Executor;

public final class LoggingServiceImpl implements LoggingService {

    @NonNull
    @Override
    public Task<String> intelligence(@NonNull Executor executor, @NonNull String id, @NonNull List<ProductIntelLookupResults> responses) {
        return Tasks.call(executor, new ProductIntelLoggingCallable(id, responses));
    }
}
