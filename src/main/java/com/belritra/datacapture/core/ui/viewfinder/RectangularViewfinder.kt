package com.belritra.datacapture.core.ui.viewfinder

import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeViewfinder

/** A rectangle that shows where barcodes are read, in the given [style]. */
class RectangularViewfinder(val style: RectangularViewfinderStyle) : Viewfinder {

    private val native = NativeViewfinder("rectangular:" + style.name.lowercase())

    override fun nativeViewfinder(): NativeViewfinder = native
}
