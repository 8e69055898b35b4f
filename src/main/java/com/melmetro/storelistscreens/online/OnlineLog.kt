package com.melmetro.storelistscreens.online

import android.util.Log

/** Debug log line under the tag; the message is only built when debug logging is on for it. */
internal inline fun DEBUG(tag: String, message: () -> String) {
    if (Log.isLoggable(tag, Log.DEBUG)) {
        Log.d(tag, message())
    }
}

/** Verbose trace of the calling method under this tag; returns the tag to log more under it. */
internal fun String.TRACE(): String {
    if (Log.isLoggable(this, Log.VERBOSE)) {
        Log.v(this, Throwable().stackTrace.getOrNull(1)?.methodName ?: "trace")
    }
    return this
}

/** Error log line under this tag. */
internal inline fun String.ERROR(message: () -> String) {
    Log.e(this, message())
}
