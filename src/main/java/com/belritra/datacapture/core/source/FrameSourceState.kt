package com.belritra.datacapture.core.source

/** The state a frame source (camera) is in, or is asked to go to. */
enum class FrameSourceState {
    OFF,
    ON,
    STANDBY,
}
