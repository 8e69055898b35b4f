/*
 * Exposes a reminder toggle to Java callers as a static method.
 */
package com.melmetro.app.ftue

object ShoppingTripReminderUtils {

    @JvmStatic
    fun setReminderEnabled(callback: ShoppingTripReminderManager.ReminderCallback, enabled: Boolean) {
    }
}
