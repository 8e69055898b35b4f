/*
 * Collects navigation events from the view model and turns each one into a screen action: opening
 * the system notification settings, moving to another screen, or opening support. Null events are
 * ignored.
 */
package com.melmetro.app.settings

import android.os.Build
import com.melmetro.app.settings.UserSettingsViewModel.SettingsNavEvent
import kotlinx.coroutines.flow.FlowCollector

internal class UserSettingsEventCollector(private val screen: UserSettingsScreen) :
    FlowCollector<SettingsNavEvent?> {

    override suspend fun emit(value: SettingsNavEvent?) {
        value?.apply {
            when (this) {
                is SettingsNavEvent.NotificationsSettingsNavEvent -> {
                    // The app notification settings intent needs API 26, so on older devices this
                    // event does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        screen.openNotificationSettings()
                    }
                }

                is SettingsNavEvent.ScreenNavEvent -> {
                    // The event's own params take priority, and the screen's params are the
                    // fallback.
                    val params = this.params ?: screen.getParams()
                    screen.goToScreen(screenClass, params)
                }

                is SettingsNavEvent.SupportNavEvent -> {
                    val skDeskIntegrationController = screen.skDeskIntegrationController
                    skDeskIntegrationController.openSupport(screen)
                }
            }
        }
    }
}
