package com.belritra.datacapture.core.capture

/**
 * Stand-in for the capture engine's licence check. The engine (a native library that verifies the
 * signed licence key) is not available here, so no key can be verified: every key is refused and
 * the capture modes get no frames. The check stays in force.
 */
internal object LicenseCheck {
    fun isAccepted(licenseKey: String): Boolean = false
}
