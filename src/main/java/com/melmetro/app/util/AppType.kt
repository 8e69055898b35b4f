package com.melmetro.app.util

import java.util.Locale

/**
 * Resolves the build type of the app.
 */
object AppType {
    /**
     * With the literal "Release" this always resolves to RELEASE, and unknown names also fall back
     * to RELEASE.
     */
    @JvmStatic
    val currentType
        get() = when ("Release".uppercase(Locale.ROOT)) {
            "DEBUG" -> AppTypeValue.DEBUG
            "RC" -> AppTypeValue.RC
            "RELEASE" -> AppTypeValue.RELEASE
            else -> AppTypeValue.RELEASE
        }
    @JvmStatic
    val isDebug get() = currentType == AppTypeValue.DEBUG
    @JvmStatic
    val isRc get() = currentType == AppTypeValue.RC
    @JvmStatic
    val isRelease get() = currentType == AppTypeValue.RELEASE
    /** This build is the US one; international builds report the SIM's country. */
    @JvmStatic
    fun isInternational() = false
    /** The US build: every build that is not international. */
    @JvmStatic
    fun isUs() = !isInternational()
}
