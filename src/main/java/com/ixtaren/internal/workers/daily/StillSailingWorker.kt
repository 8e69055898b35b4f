/*
 * Check-in worker that records the current time as the last still-sailing time, then fetches fresh
 * configuration and applies it. The pilgrim config goes to the location tracker, and the engine is
 * reconfigured only when the tracker reports that it applied something; the notification config
 * goes to notifications.
 */
package com.ixtaren.internal.workers.daily

import android.content.Context
import androidx.work.WorkerParameters
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.workers.PilgrimWorker
import requests.ApiRequests

internal class StillSailingWorker(
    context: Context, workerParameters: WorkerParameters
) : PilgrimWorker(context, workerParameters) {

    override fun doWork(): Result {
        try {
            // The timestamp is stored before the network call, so it is saved even when
            // refreshConfig throws and the run is retried.
            services.settings()
                .setLastStillSailingTime(System.currentTimeMillis())
            refreshConfig()
        } catch (e: Exception) {
            return retryOrFail()
        }
        return Result.success()
    }

    fun refreshConfig() {
        val requests = ApiRequests.instance()
            ?: throw NullPointerException("Requests instance was not set via Requests.init before calling")
        val response: BasePilgrimResponse? = requests.stillSailingRequest().let {
            services.requestExecutor().execute(it).response()
        }

        // A null response, or a null section, is skipped; each of the two sections is applied
        // independently of the other.
        response?.pilgrimConfig?.let { config ->
            if (services.locationTracker().applyConfig(applicationContext, config)) {
                sdk.reconfigure(applicationContext)
            }
        }
        response?.notificationConfig?.let { config ->
            services.notifications().applyConfig(applicationContext, config)
        }
    }

}
