/*
 * Collects probe matches only while the activity is at least STARTED, restarting collection on
 * each restart.
 */
package com.melrario.camera.imageviewer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class StartedLifecycleCollector(private val activity: ImageViewerActivity) {
    suspend fun collect() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            ProbeFlowCollector(activity).collect()
        }
    }
}
