package com.microblink.internal.merchant.compat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Delegates every CoroutineScope member to the given scope, which defaults to a new scope on
 * Dispatchers.Default.
 */
class CoroutineScopeWrapper(
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) : CoroutineScope by coroutineScope {

    fun cancelScope() {
        // Intentionally does nothing; the wrapped scope is not cancelled here.
    }
}
