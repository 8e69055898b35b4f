/*
 * On every emitted value it finishes the image viewer with RESULT_OK and an intent carrying retake
 * mode false and the current search query as scene id.
 */
package com.melrario.camera.imageviewer

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.flow.FlowCollector

class SceneResultEmitter<T>(private val activity: ImageViewerActivity) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val intent = Intent().apply {
            putExtra("is_retake_mode", false)
            putExtra("scene_id_key", activity.viewModel().searchQuery.value!!)
        }
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }
}
