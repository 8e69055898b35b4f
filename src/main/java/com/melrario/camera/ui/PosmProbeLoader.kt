package com.melrario.camera.ui

import com.melrario.camera.db.SnapshotProbe

class PosmProbeLoader(
    private val probes: MutableList<SnapshotProbe>,
    private val model: CameraViewModel
) {
    /**
     * Load the scene's snapshot probes into the list. Returns whether the
     * list changed.
     */
    suspend operator fun invoke(): Boolean = probes.addAll(
        model.snapshotProbeDao.getByScene(model.sceneUid).orEmpty()
    )
}
