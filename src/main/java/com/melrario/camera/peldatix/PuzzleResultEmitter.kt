package com.melrario.camera.peldatix

import android.content.Intent
import kotlinx.coroutines.flow.FlowCollector

/** Finishes the activity with result code 358 when a value is emitted. */
class PuzzleResultEmitter<T>(
    private val activity: PuzzleImageViewerActivity,
) : FlowCollector<T> {
    /**
     * The emitted value is ignored; any emission finishes the activity with an empty result
     * intent.
     */
    override suspend fun emit(value: T) {
        val result = Intent()
        activity.setResult(358, result)
        activity.finish()
    }
}
