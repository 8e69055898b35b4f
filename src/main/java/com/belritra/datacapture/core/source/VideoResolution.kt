package com.belritra.datacapture.core.source

/** Preferred preview resolution of a camera. */
enum class VideoResolution {
    AUTO,
    HD,
    FULL_HD,
}
