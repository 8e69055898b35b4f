/*
 * Collects the view model's probe match flow into a ProbeListCollector bound to the same activity,
 * suspending while collection runs.
 */
package com.melrario.camera.imageviewer

class ProbeFlowCollector(
    private val activity: ImageViewerActivity
) {
    suspend fun collect() {
        activity.run { viewModel() }.lazyProbeMatches
            .collect(ProbeListCollector(activity))
    }
}
