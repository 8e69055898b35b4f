package com.microblink.internal.services.logs;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.microblink.core.internal.services.ProductIntelLookupResults;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Logging services aimed at recording the behaviour of the SDK and its components.
 */
public interface LoggingService {

    /**
     * Logs taken intelligence data to remote server.
     * @param id is the scan id.
     * @param responses to be logged.
     * @return a message describing the outcome of the log request.
     */
    @NonNull
    Task<String> intelligence(@NonNull Executor executor, @NonNull String id, @NonNull List<ProductIntelLookupResults> responses);

}
