/*
 * Logout row handler. The logoutInProgress flag ignores repeat taps until a dialog cancel or the
 * logout result clears it.
 */
package com.melmetro.app.settings

import kotlin.Unit

internal class LogoutAction(private val screen: UserSettingsScreen) : () -> Unit {
    override fun invoke() {
        if (!screen.logoutInProgress) {
            screen.logoutInProgress = true
            screen.viewModel.logRowTapped("Logout")
            screen.showLogoutDialog()
            screen.viewModel.logAction(35)
        }
    }
}
