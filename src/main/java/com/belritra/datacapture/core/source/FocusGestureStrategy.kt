package com.belritra.datacapture.core.source

/** How a tap on the preview moves the camera's focus. */
enum class FocusGestureStrategy {
    NONE,
}
