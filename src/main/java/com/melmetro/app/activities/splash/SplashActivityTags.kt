/*
 * Holds the log tag string used for the splash activity.
 */
package com.melmetro.app.activities.splash

val splashActivityTag: String = "SplashActivity"
