/*
 * Decides CPU compatibility from the device ABI list: a device listing armeabi-v7a passes only if
 * /proc/cpuinfo mentions neon, and any other device passes. DEVICE is the default instance, and
 * subclasses can override the open checks.
 */
package com.microblink.core.internal

import android.os.Build

import androidx.annotation.Keep

import java.io.IOException

import okio.FileSystem
import okio.Path.Companion.toPath

/**
 * Return feature for advanced processor cases
 */
@Keep
open class Processor {

    companion object {

        private const val PATH = "/proc/cpuinfo"

        private const val NEON_REQUIRED = true

        @JvmField
        val DEVICE: Processor = object : Processor() {}
    }

    @Throws(IOException::class)
    open fun compatible() = !isArm7Processor() || neon()

    open fun x86(): Boolean =
        Build.SUPPORTED_ABIS.contains("x86") || Build.SUPPORTED_ABIS.contains("x86_64")

    private fun isArm7Processor(): Boolean = Build.SUPPORTED_ABIS.contains("armeabi-v7a")

    @Throws(IOException::class)
    private fun neon(): Boolean {
        if (NEON_REQUIRED) {
            // Scans line by line and returns true on the first line containing neon; reaching the
            // end returns false.
            FileSystem.SYSTEM.read(PATH.toPath()) {
                var line = readUtf8Line()
                while (line != null) {
                    if (line.contains("neon")) {
                        return true
                    }
                    line = readUtf8Line()
                }
            }
            return false
        }
        return true
    }
}
