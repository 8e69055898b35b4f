/*
 * Completes the signal from a flow's completion cause: true if there was none, otherwise an
 * exception with the cause's message.
 */
package com.microblink.linking

import com.google.android.gms.tasks.TaskCompletionSource

class LinkErrorHandler(private val signal: TaskCompletionSource<Boolean>) {

    fun handle(error: Throwable?) {
        when (error) {
            null -> signal.trySetResult(true)
            else -> signal.trySetException(Exception(error.message))
        }
    }
}
