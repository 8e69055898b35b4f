package com.melmetro.app.location.tracker

import android.util.Log
import com.melmetro.app.util.AppType

/**
 * Debug logging of the location tracker; only debug builds write to logcat.
 */
object LogUtils {

    @JvmStatic
    fun logD(tag: String, message: String) {
        if (AppType.isDebug) {
            Log.d(tag, message)
        }
    }
}
