package com.belritra.datacapture.core.ui.viewfinder

/** Look of a [LaserlineViewfinder]; chosen when it is built. */
enum class LaserlineViewfinderStyle {
    LEGACY,
}
