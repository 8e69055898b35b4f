/*
 * Maps a three-state switch to a boolean, where only OPTIONAL reads the stored scene preference.
 */
package com.melrario.camera.peldatix

import androidx.annotation.Keep
import settings.SceneSettings

@Keep
enum class PeldaTixStatus(
    val value: String
) {
    ON("ON"),
    OFF("OFF"),
    OPTIONAL("OPTIONAL");

    companion object {
        /**
         * Built once when the companion initializes and shared by every isEnabled call.
         */
        private val prefs = SceneSettings()

        fun isEnabled(peldaTixStatus: PeldaTixStatus): Boolean {
            return when (peldaTixStatus) {
                ON -> true
                OFF -> false
                OPTIONAL -> prefs.isPeldaTixEnabled
            }
        }
    }
}
