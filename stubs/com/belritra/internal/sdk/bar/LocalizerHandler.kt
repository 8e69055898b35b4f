package com.belritra.internal.sdk.bar

/**
 * Stand-in for the capture SDK's localizer registry: holds the localizer the app installs and
 * answers string lookups through it (the default text when none is installed).
 */
object LocalizerHandler {
    @Volatile
    private var defaultLocalizer: Localizer? = null

    @JvmStatic
    fun setDefaultLocalizer(localizer: Localizer) {
        defaultLocalizer = localizer
    }

    @JvmStatic
    fun getLocalizedString(key: String, defaultText: String): String =
        defaultLocalizer?.getLocalizedString(key, defaultText) ?: defaultText
}
