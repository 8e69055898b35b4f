package com.belritra.datacapture.core.data

import android.graphics.Bitmap

/** Pixels of one frame, as ARGB. */
class ImageBuffer(val width: Int, val height: Int, private val argb: IntArray) {

    fun toBitmap(): Bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
}
