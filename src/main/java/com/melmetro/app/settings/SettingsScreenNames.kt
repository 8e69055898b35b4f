package com.melmetro.app.settings

// Refers to the "UserSettings" screen
object SettingsScreenNames {
    /**
     * Compile-time constant, so it can be used in annotations and when branches as well as at
     * runtime.
     */
    const val userSettingsScreen = "UserSettingsScreen"
}
