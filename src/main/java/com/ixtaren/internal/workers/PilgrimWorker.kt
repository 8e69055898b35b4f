/*
 * Base for blocking workers that resolves the engine and core singletons into fields while the
 * worker is being constructed, so a missing engine throws before doWork runs. It also supplies a
 * shared retry policy for subclasses.
 */
package com.ixtaren.internal.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.ixtaren.internal.pilgrim.PilgrimComponents
import com.ixtaren.internal.pilgrim.PilgrimCore
import com.ixtaren.internal.pilgrim.PilgrimEngine

internal abstract class PilgrimWorker(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {

    val sdk: PilgrimEngine =
        PilgrimEngine.instance()
            ?: throw IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim")

    /**
     * When no core exists yet, one is built from this worker's context, registered, and read back
     * from the singleton.
     */
    val services: PilgrimComponents = PilgrimCore.instance() ?: run {
        PilgrimCore.setInstance(PilgrimCore(context))
        PilgrimCore.instance()!!
    }

    fun withTag(tag: String, result: Result): Result {
        return result
    }

    // Retries for the first three attempts, then gives up.
    fun retryOrFail(): Result {
        // runAttemptCount starts at 0, so runs with counts 0, 1 and 2 ask for a retry and the run
        // with count 3 fails.
        return if (runAttemptCount < 3) Result.retry()
        else Result.failure()
    }

}
