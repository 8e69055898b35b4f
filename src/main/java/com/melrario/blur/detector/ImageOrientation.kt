/*
 * Maps each of four orientations to a rotation in degrees, in 90-degree steps.
 */
package com.melrario.blur.detector

enum class ImageOrientation {
    UP,
    LEFT,
    RIGHT,
    DOWN;

    fun value(): Int = when (this) {
        UP -> 0
        RIGHT -> 90
        DOWN -> 180
        LEFT -> 270
    }
}
