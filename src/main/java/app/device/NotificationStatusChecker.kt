/*
 * Reports whether the user has turned off this app's notifications, asking
 * NotificationManagerCompat through the application context; one injected singleton instance is
 * shared.
 */
package app.device

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.app.NotificationManagerCompat
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NotificationStatusChecker @Inject constructor(
    @param:dagger.hilt.android.qualifiers.ApplicationContext val context: Context,
    private val telephonyManager: TelephonyManager
) {

    fun areNotificationsDisabled(): Boolean {
        // Below Android O this always answers false, so notifications count as enabled.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = NotificationManagerCompat.from(context)
            !notificationManager.areNotificationsEnabled()
        } else false
    }

}
