/*
 * Supplies coroutine dispatchers through properties whose defaults return the standard kotlinx
 * Dispatchers, so an implementer overrides only the ones it needs to swap.
 */
package com.melmetro.app.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

interface DispatcherProvider {
    val mainDispatcher: CoroutineDispatcher
        get() = Dispatchers.Main

    val ioDispatcher: CoroutineDispatcher
        get() = Dispatchers.IO

    val defaultDispatcher: CoroutineDispatcher
        get() = Dispatchers.Default

    val unconfinedDispatcher: CoroutineDispatcher
        get() = Dispatchers.Unconfined
}
