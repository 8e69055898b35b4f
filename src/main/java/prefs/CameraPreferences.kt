package prefs

import settings.SceneSettings

/**
 * The camera scene's stored user settings (flash, blur prevention, leveler, overlap opacity), read
 * and written through the scene's shared preferences on each access.
 */
class CameraPreferences {
    private val settings = SceneSettings()

    var flashOn: Boolean
        get() = settings.isFlashOn
        set(value) { settings.isFlashOn = value }

    var blurPreventionOn: Boolean
        get() = settings.isBlurPreventionEnabled
        set(value) { settings.isBlurPreventionEnabled = value }

    var blurPreventionSupported: Boolean
        get() = settings.isBlurPreventionSupported
        set(value) { settings.isBlurPreventionSupported = value }

    var levelerOn: Boolean
        get() = settings.isLevelerEnabled
        set(value) { settings.isLevelerEnabled = value }

    var levelerSupported: Boolean
        get() = settings.isLevelerSupported
        set(value) { settings.isLevelerSupported = value }

    /** On only where the device supports it and the user left it on. */
    fun blurPreventionFeatureEnabled(): Boolean = blurPreventionSupported && blurPreventionOn

    fun levelerFeatureEnabled(): Boolean = levelerSupported && levelerOn

    fun overlapOpacity(): Float = settings.peldaTixOverlapOpacity
}
