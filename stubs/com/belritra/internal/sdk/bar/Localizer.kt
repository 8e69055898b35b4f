package com.belritra.internal.sdk.bar

/**
 * Stand-in for the capture SDK's localizer hook (the SDK's native library is not available here):
 * gives the text for one of the SDK's string keys, or the given default.
 */
abstract class Localizer {
    abstract fun getLocalizedString(key: String, defaultLocalizer: String): String
}
