/*
 * Navigation outcomes the splash screen emits: unauthenticated, authenticated, or a first-use
 * screen.
 */
package com.melmetro.app.activities.splash

import com.melmetro.app.activities.ScreenLink

sealed class SplashState {
    object Unauthenticated : SplashState()
    object Authenticated : SplashState()
    class Screen(val firstScreen: ScreenLink? = null) : SplashState()
}
