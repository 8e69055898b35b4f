/*
 * Lazily builds and holds one process-wide CommManager, backed by a CommCacheProvider and
 * RequestConfig defaults. initialize() must run before getInstance(), which throws
 * IllegalStateException until then. After the first successful call, later initialize() calls do
 * nothing, so the context and retry policy they pass are ignored.
 */
package app.fetch;

import android.content.Context;

import net.toddm.comm.CommManager;
import net.toddm.comm.RetryPolicyProvider;

import com.melmetro.utilities.DefaultCacheLoggingProvider;

public final class CommManagerHolder {

    /** The lock to use for singleton instance initialization. */
    public static final Object LOCK = new Object();

    /**
     * Null until initialize() succeeds; volatile so threads reading it without the lock see the
     * fully built manager.
     */
    public static volatile CommManager manager = null;

    public static CommManager getInstance() {
        if (manager == null) {
            throw new IllegalStateException("must call initialize() before calling getInstance()");
        }

        return manager;
    }

    public static void initialize(Context context, RetryPolicyProvider retryPolicyProvider) {
        if (context == null) {
            throw new IllegalArgumentException("'context' can not be null");
        }

        if (retryPolicyProvider == null) {
            throw new IllegalArgumentException("'retryPolicyProvider' can not be null");
        }

        // The outer check skips the lock once the manager exists; the inner check stops a thread
        // that waited on LOCK from building a second manager.
        if (manager == null) {
            synchronized (LOCK) {
                if (manager == null) {
                    // The cache provider gives only the application context to its disk cache, so
                    // passing an Activity here does not keep it alive.
                    final CommCacheProvider cache = new CommCacheProvider(context);

                    manager = new CommManager.Builder()
                        .setName("FetchersCommManager")
                        .setRetryPolicyProvider(retryPolicyProvider)
                        .setCacheProvider(cache)
                        .setLoggingProvider(DefaultCacheLoggingProvider.getInstance())
                        .setConfigurationProvider(new RequestConfig())
                        .create();
                }
            }
        }
    }
}
