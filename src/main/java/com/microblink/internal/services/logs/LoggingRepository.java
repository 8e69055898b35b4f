package com.microblink.internal.services.logs;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.microblink.core.internal.services.ProductIntelLookupResults;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Repository aimed at recording the behaviour of the SDK.
 */
public final class LoggingRepository {


    /**
     * Every call is delegated here, so tests can pass in their own service.
     */
    @NonNull
    private final LoggingService service;

    /**
     * Default constructor.
     */
    @SuppressWarnings("unused")
    public LoggingRepository() {
        // Uses the implementation that posts the log through Retrofit.
        this(new LoggingServiceImpl());
    }

    /*
     * Delegate constructor.
     */
    public LoggingRepository(@NonNull LoggingService service) {
        this.service = service;
    }

    /**
     * Logs taken intelligence data to remote server.
     * @param id is the scan id.
     * @param responses to be logged.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public Task<String> intelligence(@NonNull Executor executor, @NonNull String id, @NonNull List<ProductIntelLookupResults> responses) {
        // The work runs on the given executor. The returned task resolves to an outcome message
        // rather than failing.
        return service.intelligence(executor, id, responses);
    }
}
