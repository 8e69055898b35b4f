/*
 * A shared no-argument callback whose body does nothing.
 */
package com.melrario.camera.peldatix

val PuzzleEmptyCallback: () -> Unit = {}
