/*
 * Wraps each storage operation in a Task that runs on the shared IO executor, so callers get
 * results through listeners instead of blocking. The constructor gives a new AmazonDataStore the
 * application context; that store loads its preferences in the background and reports readiness
 * through the callback, and until then its credential and order calls give false, null or an empty
 * map. Most methods use Tasks.call. fetchOrdersAsync, storeOrdersAsync and getScriptContentsAsync
 * complete their own TaskCompletionSource. Errors that escape, including a failure to schedule the
 * work, are logged and turned into a failed task.
 */
package com.microblink.linking.order;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.InitializeCallback;
import com.microblink.core.Retailer;
import com.microblink.core.Timberland;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.linking.AmazonCredentials;
import com.microblink.linking.BlinkReceiptLinkingSdk;
import com.microblink.linking.internal.Sdk;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Objects;

/**
 * Runs Amazon credential, order and script operations on the IO executor.
 */
@Deprecated
public final class AmazonAsyncClient {
    /**
     * Holds the application context of whatever the caller passed; scrape reads the version name
     * from it.
     */
    @NonNull
    public final Context context;
    /**
     * Every async method delegates here. The store catches most of its own errors and returns
     * false, null or an empty map, so many of the tasks succeed even when the work did not happen.
     */
    @NonNull
    public final AmazonDataSource dataSource;

    /**
     * Create a new client for querying Amazon orders.
     *
     * @param context  the context whose application context is used.
     * @param sdk      the SDK passed to the data store
     * @param callback notified when the data store has been initialized
     */
    public AmazonAsyncClient(@NonNull Context context, @NonNull Sdk sdk, @NonNull InitializeCallback callback) {
        Objects.requireNonNull(context);
        this.context = context.getApplicationContext();
        dataSource = new AmazonDataStore(this.context, sdk, callback);
    }

    @NonNull
    public Task<Boolean> clearCredentialsAsync() {
        // Goes through the private wrapper, so an exception ends as a successful task holding
        // false rather than a failed task.
        return Tasks.call(ExecutorSupplier.getInstance().io(), this::clearCredentials);
    }

    @NonNull
    public Task<Boolean> clearOrdersAsync() {
        // The store already turns its failures into false, so this task normally succeeds.
        return Tasks.call(ExecutorSupplier.getInstance().io(), dataSource::clearOrders);
    }

    @NonNull
    public Task<AmazonCredentials> getCredentialsAsync() {
        // The task succeeds with null when no complete login is stored or the preferences have not
        // finished loading.
        return Tasks.call(ExecutorSupplier.getInstance().io(), dataSource::getCredentials);
    }

    @NonNull
    public Task<String> getScriptContentsAsync() {
        // The returned task copies the outcome of the inner Tasks.call. The inner method turns
        // errors into null, so the failure branches mainly catch scheduling problems and a result
        // that cannot be set.
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        try {
            Tasks.call(ExecutorSupplier.getInstance().io(), this::getScriptContents)
                    .addOnSuccessListener(result -> {
                        try {
                            source.setResult(result);
                        } catch (Exception e) {
                            Timberland.e(e);
                            source.setException(e);
                        }
                    })
                    .addOnFailureListener(e -> {
                        Timberland.e(e);
                        source.setException(e);
                    });
        } catch (Exception e) {
            Timberland.e(e);
            source.setException(e);
        }
        return source.getTask();
    }

    private Boolean clearCredentials() throws Exception {
        try {
            return dataSource.clearCredentials();
        } catch (Exception e) {
            Timberland.e(e);
            return false;
        }
    }

    @NonNull
    public Task<Map<String, String>> fetchOrdersAsync(@NonNull AmazonCredentials credentials) {
        TaskCompletionSource<Map<String, String>> source = new TaskCompletionSource<>();
        try {
            // fetchOrders completes the source on the worker thread. A rejected submission lands
            // in the catch below and fails the returned task at once.
            ExecutorSupplier.getInstance().io().execute(() -> fetchOrders(source, credentials));
        } catch (Exception e) {
            Timberland.e(e);
            source.setException(e);
        }
        return source.getTask();
    }

    @NonNull
    public Task<Boolean> applyCredentialsAsync(@NonNull AmazonCredentials credentials) {
        // Unlike clearCredentialsAsync, no wrapper catches here, so an exception from the store
        // fails the task.
        return Tasks.call(ExecutorSupplier.getInstance().io(), () -> applyCredentials(credentials));
    }

    private Boolean applyCredentials(AmazonCredentials credentials) throws Exception {
        return dataSource.applyCredentials(credentials);
    }

    @NonNull
    public Task<String> scrapeAsync(@NonNull String uuid, @Nullable String snapshot) {
        // The arguments swap order: snapshot becomes scrape's first parameter, the url handed to
        // the reporter, and uuid is second.
        return Tasks.call(ExecutorSupplier.getInstance().io(), () -> scrape(snapshot, uuid));
    }

    /**
     * Errors are logged and rethrown, so the returned task fails rather than succeeding with the
     * exception's text as its result.
     */
    private String scrape(String url, String uuid) throws Exception {
        try {
            // Throws when the version name is null, which lands in the catch and is rethrown.
            return new AccountLinkingErrorReporter().reportAccountLinkingError(Retailer.AMAZON.bannerId(), url, 0, uuid, 0, Objects.requireNonNull(BlinkReceiptLinkingSdk.versionName(context)));
        } catch (Exception e) {
            Timberland.e(e);
            throw e;
        }
    }

    @NonNull
    public Task<Boolean> storeOrdersAsync(@NonNull AmazonCredentials credentials, @NonNull Map<String, String> orders) {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        try {
            // Same pattern as fetchOrdersAsync: the worker sets the result, and a scheduling
            // failure fails the task right away.
            ExecutorSupplier.getInstance().io().execute(() -> storeOrders(source, credentials, orders));
        } catch (Exception e) {
            Timberland.e(e);
            source.setException(e);
        }
        return source.getTask();
    }

    /**
     * The store's boolean becomes the task result, so false still completes successfully; only an
     * exception thrown out of the store fails the task.
     */
    private void storeOrders(TaskCompletionSource<Boolean> source, AmazonCredentials credentials, Map orders) {
        try {
            source.setResult(dataSource.storeOrders(credentials, orders));
        } catch (Exception e) {
            Timberland.e(e);
            source.setException(e);
        }
    }

    private void fetchOrders(TaskCompletionSource<Map<String, String>> source, AmazonCredentials credentials) {
        try {
            source.setResult(dataSource.fetchOrders(credentials));
        } catch (Exception e) {
            Timberland.e(e);
            source.setException(e);
        }
    }

    /**
     * Returning null here lets getScriptContentsAsync succeed with a null result instead of
     * failing.
     */
    private String getScriptContents() throws Exception {
        try {
            return dataSource.getScriptContents();
        } catch (Exception e) {
            Timberland.e(e);
            return null;
        }
    }

}
