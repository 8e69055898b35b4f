package com.belritra.datacapture.barcode

/** Gestures the scan button classifies. */
enum class GestureType {
    TAP,
    CLICK,
    DRAG_UP,
    DRAG_DOWN,
    DRAG_LEFT,
    DRAG_RIGHT,
}
