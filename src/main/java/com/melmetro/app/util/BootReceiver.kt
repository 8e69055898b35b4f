/*
 * Restarts background work after the device finishes booting, but only when the app's background
 * geofencing flag is on; every other broadcast action is ignored.
 */
package com.melmetro.app.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.melmetro.app.activities.BackgroundWorker
import com.melmetro.app.application.AppConfig

class BootReceiver : BroadcastReceiver() {
    val tag: String = "BootReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            if (AppConfig.getFlags().geofenceInTheBackground) {
                BackgroundWorker.start(context, 1)
            }
        }
    }
}
