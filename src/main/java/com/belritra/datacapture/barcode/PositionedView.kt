package com.belritra.datacapture.barcode

import android.view.View
import com.belritra.datacapture.core.common.geometry.Point

/** A view kept at a [position] of its parent (its top-left corner, through its translation). */
internal class PositionedView(val view: View, position: Point) {
    var position: Point = position
        set(value) {
            field = value
            place()
        }

    init {
        place()
    }

    private fun place() {
        view.translationX = position.x
        view.translationY = position.y
    }
}
