package com.ixtaren.movement

import android.content.Context
import com.ixtaren.api.types.Journey

/**
 * The app's callbacks for what the SDK detects; each does nothing unless overridden.
 */
interface NotificationHandler {

    fun handleVisit(context: Context, notification: VisitNotification) {}

    fun handleBackfillVisit(context: Context, notification: BackfillNotification) {}

    fun handleGeofenceEventNotification(context: Context, notification: GeofenceEventNotification) {}

    fun handleUserStateChange(context: Context, notification: UserStateNotification) {}

    fun handleJourneyUpdate(context: Context, journey: Journey) {}
}
