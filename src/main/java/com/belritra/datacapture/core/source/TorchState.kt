package com.belritra.datacapture.core.source

/** Whether the camera's torch is lit. */
enum class TorchState {
    OFF,
    ON,
}
