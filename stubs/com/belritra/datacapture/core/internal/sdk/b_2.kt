package com.belritra.datacapture.core.internal.sdk

import android.content.Context

/**
 * Stand-in for the capture SDK's holder of the application context.
 */
object b_2 {
    @Volatile
    private var applicationContext: Context? = null

    @JvmStatic
    fun setApplicationContext(context: Context) {
        applicationContext = context
    }

    @JvmStatic
    fun getApplicationContext(): Context? = applicationContext
}
