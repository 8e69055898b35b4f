/*
 * Alert levels for the leveler; @Keep stops shrinking tools from removing or renaming them.
 */
package com.melrario.camera.utils

import androidx.annotation.Keep

@Keep
enum class LevelerAlertType { NONE, WARNING, WRONG_ANGLE }
