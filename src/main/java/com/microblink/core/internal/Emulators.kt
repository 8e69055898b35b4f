/*
 * Reports whether the device looks like an emulator by matching the Build manufacturer, model,
 * hardware, fingerprint, product, board, brand and device strings against known values; the first
 * matching check returns true.
 */
@file:JvmName("Emulators")

package com.microblink.core.internal

import android.os.Build

internal fun emulator(): Boolean {
    when {
    Build.MANUFACTURER.contains("Genymotion") -> return true
    Build.MODEL.contains("google_sdk") -> return true
    // Some checks lowercase the value first, so they match any letter case; the others are case
    // sensitive.
    Build.MODEL.lowercase().contains("droid4x") -> return true
    Build.MODEL.contains("Emulator") -> return true
    Build.MODEL.contains("Android SDK built for x86") -> return true
    Build.HARDWARE == "goldfish" || Build.HARDWARE == "vbox86" -> return true
    Build.HARDWARE.lowercase().contains("nox") -> return true
    Build.FINGERPRINT.startsWith("generic") -> return true
    Build.PRODUCT == "sdk" || Build.PRODUCT == "google_sdk" || Build.PRODUCT == "sdk_x86" || Build.PRODUCT == "vbox86p" -> return true
    Build.PRODUCT.lowercase().contains("nox") -> return true
    Build.BOARD.lowercase().contains("nox") -> return true
    Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") -> return true
    else -> return false
}
}
