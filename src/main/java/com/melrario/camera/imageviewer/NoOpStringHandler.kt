/*
 * Function object that accepts a string and ignores it.
 */
package com.melrario.camera.imageviewer

object NoOpStringHandler : (String) -> Unit {
    override fun invoke(model: String) = Unit
}
