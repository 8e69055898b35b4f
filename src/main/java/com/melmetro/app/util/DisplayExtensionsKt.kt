@file:JvmName("DisplayExtensionsKt")

package com.melmetro.app.util

import android.content.Context

fun Int.dpToPx(context: Context): Int {
    // Truncates toward zero; for example 10 dp at density 2.625 gives 26 px.
    return (this * context.resources.displayMetrics.density).toInt()
}

fun Int.pxToDp(context: Context): Int {
    // Truncates toward zero; for example 27 px at density 2.625 gives 10 dp.
    return (this / context.resources.displayMetrics.density).toInt()
}

/**
 * The system display's density, rounded to the nearest pixel; for callers without a context at
 * hand (same result as [Int.dpToPx] without arguments).
 */
fun dpToPx(dp: Int): Int = dp.dpToPx()
