/*
 * A shared no-argument lambda with an empty body, so invoking it has no effect.
 */
package com.melrario.camera.peldatix

val PuzzleUnitCallback: () -> Unit = {}
