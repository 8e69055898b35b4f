package com.belritra.datacapture.core

import android.util.Log
import androidx.annotation.Keep

/**
 * Writes messages to the Android log under the sdc-core tag.
 */
object CoreLogger {
    private const val TAG = "sdc-core"

    @Keep
    fun logInfo(message: String) {
        Log.i(TAG, message)
    }

    @Keep
    fun logError(message: String) {
        Log.e(TAG, message)
    }

    @Keep
    fun logErrorWithException(message: String, e: Exception) {
        Log.e(TAG, message)
        // The stack trace goes to standard error rather than to the sdc-core log tag.
        e.printStackTrace()
    }
}
