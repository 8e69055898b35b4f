package com.melrario.camera.ui

class PosmStatusCallback(
    private val probeCount: Int,
    private val model: CameraViewModel,
    private val callback: (Boolean) -> Unit
) {
    /**
     * Report the POSM capture status: true when at least one probe exists
     * or the preference is set.
     */
    operator fun invoke() {
        // Either condition alone is enough; zero probes still reports true when the preference is
        // on.
        val hasPosm =
            probeCount != 0 || model.preferences.posmEnabled
        callback(hasPosm)
    }
}
