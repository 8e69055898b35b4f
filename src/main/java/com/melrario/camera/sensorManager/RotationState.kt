/*
 * Enumerates the two device orientations: portrait and landscape.
 */
package com.melrario.camera.sensorManager

import androidx.annotation.Keep

/**
 * Keeps the enum and its constant names intact during code shrinking.
 */
@Keep
enum class RotationState {
    PORTRAIT,
    LANDSCAPE
}
