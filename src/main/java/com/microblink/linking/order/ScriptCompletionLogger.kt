/*
 * Logs a debug message marking that script execution has finished.
 */
package com.microblink.linking.order

import com.microblink.core.Timberland

internal class ScriptCompletionLogger {
    suspend inline fun logCompletion() = Timberland.d("scripts execution completion")
}
