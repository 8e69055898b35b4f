/*
 * Builds a Rect whose right and bottom edges are the display's pixel width and height.
 */
package com.microblink.linking.order

import android.graphics.Rect
import android.util.DisplayMetrics

internal fun DisplayMetrics.createRect(
    left: Int = 0,
    top: Int = 0,
): Rect = Rect(left, top, widthPixels, heightPixels)
