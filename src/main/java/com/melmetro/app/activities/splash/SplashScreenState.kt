package com.melmetro.app.activities.splash

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * All fields default to no error, so the no-argument instance means nothing to report and no retry
 * button.
 */
data class SplashScreenState(
    val errorText: String? = null,
    val isRetryVisible: Boolean = false,
    val errorIconVector: ImageVector? = null
) {
    /** The state after a failed request: its message, the retry button, and the icon if any. */
    fun copyState(errorMessage: String?, isOnError: Boolean, errorIcon: ImageVector?): SplashScreenState =
        copy(errorText = errorMessage, isRetryVisible = isOnError, errorIconVector = errorIcon)
}
