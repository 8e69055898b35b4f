/*
 * Holds one application-wide coroutine scope created with MainScope, so it runs on the main
 * dispatcher.
 */
package com.microblink.core.internal

import androidx.annotation.Keep

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

@Keep
internal object Scopes {
    val applicationScope: CoroutineScope = MainScope()
}
