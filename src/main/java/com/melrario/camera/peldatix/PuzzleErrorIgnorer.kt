/*
 * A throwable handler that discards any error passed to it.
 */
package com.melrario.camera.peldatix

val PuzzleErrorIgnorer: (Throwable) -> Unit = {}
