package com.belritra.internal.sdk.bar

import java.io.File

/**
 * Stand-in for the capture SDK's file system hook: where the SDK may keep its files.
 */
abstract class Filesystem {
    abstract fun getFilesDirectory(): File

    abstract fun getCacheDirectory(): File

    companion object {
        @Volatile
        private var instance: Filesystem? = null

        @JvmStatic
        fun setInstance(filesystem: Filesystem) {
            instance = filesystem
        }

        @JvmStatic
        fun getInstance(): Filesystem? = instance
    }
}
