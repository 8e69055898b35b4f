/*
 * Callback contract for receiving named notifications with optional arguments.
 */
package com.melmetro.app.util

interface INotificationObserver {
    fun onNotification(notificationName: String?, arguments: HashMap<String, Any>?)
}
