package com.belritra.datacapture.core.ui.viewfinder

/** Look of a [RectangularViewfinder]. */
enum class RectangularViewfinderStyle {
    LEGACY,
    ROUNDED,
    SQUARE,
}
