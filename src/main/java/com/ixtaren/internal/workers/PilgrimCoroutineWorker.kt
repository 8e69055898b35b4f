/*
 * Base for coroutine workers whose constructor throws if the engine singleton is missing. If no
 * core singleton exists yet, it creates one from the worker's context, so subclasses can rely on
 * both.
 */
package com.ixtaren.internal.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.ixtaren.internal.pilgrim.PilgrimCore
import com.ixtaren.internal.pilgrim.PilgrimEngine

internal abstract class PilgrimCoroutineWorker(
    context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

    init {
        PilgrimEngine.instance()
            ?: throw IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim")
        // A new core is built and registered only when none exists yet; the value of the run block
        // is discarded.
        PilgrimCore.instance() ?: run {
            PilgrimCore.setInstance(PilgrimCore(context))
            PilgrimCore.instance()!!
        }
    }

}
