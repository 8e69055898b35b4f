package com.melmetro.app.activities

import android.content.Context
import analytics.EventData
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.newrelic.agent.android.NewRelic
import com.melmetro.app.application.SKApp
import com.melmetro.app.geofencing.GeofenceManager

/**
 *  Worker that kicks off the background sync and logs an analytics event for its start source.
 */
class BackgroundWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    val logTag = "BackgroundWorker"

    // Extract the start source passed in via the WorkerData object.
    // We only expect the values 1, 2 and 3.

    override suspend fun doWork(): Result {
        val app : SKApp = SKApp.getAppInstance()

        // Get the GeofenceManager to do the work.
        val syncManager: GeofenceManager = app.geofenceManager

        // Get the logger.
        val logger = app.loggerField

        // Start the actual work.
        val source: Int = inputData.getInt(startSourceKey, -1)
        // Any other value, including the -1 default when no source was passed, skips the sync and
        // is only reported as a handled exception.
        if (source == 1 || source == 2 || source == 3) {
            syncManager.queueLoadGeofencesAndSendMessageTask()

            // The event is logged only after startSync returns, so a throwing sync leaves no start
            // event.
            val data = EventData(905)
            data.backgroundServiceStartSource = source
            logger.logPersistentEvent(org.json.JSONObject(data.values as Map<*, *>))
        } else {
            NewRelic.recordHandledException(Exception("BackgroundWorker started from unknown source! source[$source]"))
        }

        // The Worker will automatically stop after this function is completed.

        // Send the Success response.
        return Result.success()
    }

    companion object BackgroundWorkerCompanion {
        /**
         * Unique work name for the Worker.
         */
        val uniqueWorkName = "melmetro_backgroundworker"

        /**
         * Both start and doWork read this key, so changing it between scheduling and running would
         * make doWork see the -1 default.
         */
        var startSourceKey = "serviceStartSource"

        /**
         * Schedule the Worker
         */
        @JvmStatic
        fun start(context: Context, startSource: Int) {
            val key : String = startSourceKey
            var data = Data.Builder().putInt(key, startSource).build()

            // The WorkRequest
            val request = OneTimeWorkRequest.Builder(BackgroundWorker::class.java)
                .setInputData(data)
                .build()


            // Get the WorkManager and enqueue there WorkRequest
            val workManager : WorkManager = WorkManager.getInstance(context.applicationContext)
            // REPLACE cancels any pending or running instance of this unique work, so only the
            // latest start source is ever processed.
            workManager.beginUniqueWork(uniqueWorkName, ExistingWorkPolicy.REPLACE, request).enqueue()
        }

        @JvmStatic
        fun stop(context: Context) {
            // Get the WorkManager to cancel the WorkRequest
            val workManager : WorkManager = WorkManager.getInstance(context.applicationContext)
            // Cancelling by the shared unique name stops whichever request start last enqueued; it
            // does nothing if none is pending.
            workManager.cancelUniqueWork(uniqueWorkName)
        }
    }
}
