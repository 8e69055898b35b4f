/*
 * Builds and submits the periodic report. It constructs an event manager from the core services
 * and the API request singleton and asks it to create and submit a report; any failure is logged
 * and handed to the shared retry policy.
 */
package com.ixtaren.internal.workers.daily

import android.content.Context
import androidx.work.WorkerParameters
import com.ixtaren.internal.pilgrim.PilgrimEventHelper
import com.ixtaren.internal.util.FsLog
import com.ixtaren.internal.workers.PilgrimWorker
import com.ixtaren.pilgrim.PilgrimEventManager
import requests.ApiRequests

internal class PilgrimReportWorker(context: Context, workerParameters: WorkerParameters) : PilgrimWorker(context, workerParameters) {

    override fun doWork(): Result {
        try {
            val eventManager = PilgrimEventManager(
                applicationContext,
                services,
                services as PilgrimEventHelper,
                ApiRequests.instance()
                    ?: throw NullPointerException("Requests instance was not set via Requests.init before calling")
            )
            eventManager.createReportAndSubmit(true)
        } catch (e: Exception) {
            FsLog.e("Failed to run Daily Pilgrim Report", e)
            // A failure on runs with counts 0 to 2 reschedules the work; later failures end it.
            return retryOrFail()
        }
        return Result.success()
    }

}
