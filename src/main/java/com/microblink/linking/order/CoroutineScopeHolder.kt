package com.microblink.linking.order

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Coroutine scope over the given context that cancels the context when closed
 */
internal class CoroutineScopeHolder(private val context: CoroutineContext) : Closeable, CoroutineScope {

    override val coroutineContext: CoroutineContext get() = context

    override fun close() {
        // Cancelling the context cancels its Job and every coroutine launched in this scope; a
        // context without a Job makes cancel do nothing.
        coroutineContext.cancel()
    }
}
