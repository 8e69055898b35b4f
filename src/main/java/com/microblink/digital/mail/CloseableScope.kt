/*
 * Wraps a coroutine context as a scope whose close() cancels that context, so the scope can be
 * used with use {} or try-with-resources.
 */
package com.microblink.digital.mail

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class CloseableScope(private val context: CoroutineContext) : Closeable, CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = context

    override fun close() {
        coroutineContext.cancel()
    }
}
