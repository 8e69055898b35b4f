package com.belritra.datacapture.core

import android.content.Context
import com.belritra.internal.sdk.bar.Filesystem
import java.io.File

/**
 * Stand-in for the capture SDK's file system: the app's own files and cache directories.
 */
class u2_2(context: Context) : Filesystem() {
    private val appContext = context.applicationContext

    override fun getFilesDirectory(): File = appContext.filesDir

    override fun getCacheDirectory(): File = appContext.cacheDir
}
