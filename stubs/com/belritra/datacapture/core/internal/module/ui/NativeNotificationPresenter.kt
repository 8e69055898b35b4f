package com.belritra.datacapture.core.internal.module.ui

/**
 * Stand-in for the capture engine's native notification presenter (the engine is a native library
 * that is not available here): the engine hands it the messages to show over the camera view.
 */
abstract class NativeNotificationPresenter {
    abstract fun showNotification(message: String)
}
