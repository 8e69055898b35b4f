package com.melmetro.app.activities.splash

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * All fields default to no error, so the no-argument instance means nothing to report and no retry
 * button.
 */
data class SplashScreenState(
    val errorMessage: String? = null,
    val showRetry: Boolean = false,
    val errorIcon: ImageVector? = null
)
