package com.belritra.datacapture.core.common.geometry

/** Unit of a [FloatWithUnit]: device-independent pixels, pixels, or a fraction of a reference size. */
enum class MeasureUnit {
    DIP,
    PIXEL,
    FRACTION,
}
