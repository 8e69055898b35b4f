/*
 * True on Android 8.0 (API 26, Oreo) or newer.
 */
package com.microblink.linking.order

import android.os.Build

internal fun isOreoOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
