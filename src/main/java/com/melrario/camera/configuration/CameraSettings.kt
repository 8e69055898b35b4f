/*
 * Holds immutable flags for camera features, all supported by default, with PeldaTixStatus
 * OPTIONAL.
 */
package com.melrario.camera.configuration

import androidx.annotation.Keep
import com.melrario.camera.peldatix.PeldaTixStatus

@Keep
data class CameraSettings(
    val peldaTixStatus: PeldaTixStatus = PeldaTixStatus.OPTIONAL,
    val isLevelerSupported: Boolean = true,
    val isBlurPreventionSupported: Boolean = true,
    val flashSupported: Boolean = true,
)
