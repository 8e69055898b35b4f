/*
 * Converts Provider constants to lowercase keys and back, e.g. GMAIL to "gmail". Locale.US keeps
 * the case mapping independent of the device locale.
 */
@file:JvmName("Providers")

package com.microblink.digital.internal

import com.microblink.digital.Provider
import java.util.Locale

internal fun Provider.toKey(): String =
    name.lowercase(Locale.US)

/**
 * An unknown key makes valueOf throw IllegalArgumentException.
 */
internal fun String.toProvider(): Provider =
    Provider.valueOf(uppercase(Locale.US))
