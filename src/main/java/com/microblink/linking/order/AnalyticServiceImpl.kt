/*
 * Accepts analytics records, checks the service key, and passes accepted records to a worker
 * service off the caller's thread. setAnalytics launches a coroutine that checks the key and emits
 * a success result into a shared flow. A collector started at construction takes each result and
 * hands it to workerService. Key failures and errors are logged, not thrown to the caller.
 */
package com.microblink.linking.order

import android.content.Context
import com.microblink.core.Timberland
import com.microblink.linking.internal.Results
import com.microblink.linking.internal.Sdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class AnalyticServiceImpl(
    private val scope: CoroutineScope,
    context: Context,
    sdk: Sdk,
    private val key: String,
) : AnalyticsAware {

    /**
     * With no replay or buffer, emit waits until the subscribed collector has taken each value.
     */
    private val results: MutableSharedFlow<Results<Analytics>> = MutableSharedFlow()

    internal val workerService = WorkerServiceImpl2(context.applicationContext, sdk)

    init {
        // Every emitted result is handed to the collector for as long as the scope lives.
        scope.launch(Dispatchers.Default) {
            results.collect(ResultCollector(this@AnalyticServiceImpl))
        }
    }

    override fun setAnalytics(analytics: Analytics) {
        scope.launch(Dispatchers.Default) {
            try {
                val keyIsValid = KeyCodec.isValidKey(key)
                if (!keyIsValid) {
                    throw IllegalStateException("analytics key provided is not valid")
                }
                results.emit(Results.Success(analytics))
            } catch (ex: Throwable) {
                Timberland.e(ex)
            }
        }
    }
}
