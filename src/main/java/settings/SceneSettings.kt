/*
 * Persists camera and onboarding settings in the default shared preferences through property
 * delegates, so every read or write of a property goes straight to storage with no cached copy.
 * Simple properties use PreferenceDelegate, which picks the typed SharedPreferences call from the
 * default or the written value. Object properties use MappedPreferenceDelegate, which converts to
 * a String (Gson JSON or an enum code) and wraps an inner PreferenceDelegate. Each property's
 * PreferenceDelegate, the inner one for mapped properties, adds itself to registry under the
 * property name while the object is constructed.
 */
package settings

import android.content.Context
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.melrario.camera.SceneSDK
import com.melrario.camera.arCamera.ARDataCollectionSettings
import com.melrario.camera.enums.ARCoreAvailability
import com.melrario.camera.imageProcessingInfo.ARWorldDataInfo
import kotlin.reflect.KProperty

internal class SceneSettings {
    /**
     * Read once when the object is built and kept by every delegate, so a later change to
     * SceneSDK.appContext does not reach them.
     */
    private val context = SceneSDK.appContext
    private val gson = Gson()
    /**
     * Maps property names to their PreferenceDelegate; it must be declared above the delegated
     * properties, because each delegate's init writes into it while the class is still
     * initializing.
     */
    val registry: MutableMap<String, Any> = mutableMapOf()

    /**
     * The property name only labels the registry entry; the value lives under the key constant,
     * and true is read back until something is written.
     */
    var isFlashOn: Boolean by PreferenceDelegate(context, ::isFlashOn.name, KEY_IS_FLASH_ON, true)
    var isPosmOnboardingInitialShown: Boolean by PreferenceDelegate(
        context,
        ::isPosmOnboardingInitialShown.name,
        KEY_IS_POSMS_ONBOARDING_INITIAL_SHOW,
        false
    )
    var isPosmOnboardingTapShown: Boolean by PreferenceDelegate(
        context,
        ::isPosmOnboardingTapShown.name,
        KEY_IS_POSMS_ONBOARDING_TAP_SHOWN,
        false
    )
    var isPosmOnboardingShown: Boolean by PreferenceDelegate(
        context,
        ::isPosmOnboardingShown.name,
        KEY_IS_POSMS_ONBOARDING_SHOW,
        false
    )
    var shouldEndTaskWithoutPosm: Boolean by PreferenceDelegate(
        context,
        ::shouldEndTaskWithoutPosm.name,
        KEY_SHOULD_END_TASK_WITHOUT_POSM,
        false
    )

    /**
     * Registered as isPeldaTixEnabled but stored under the puzzle-mode key, so renaming the
     * property keeps existing stored values.
     */
    var isPeldaTixEnabled: Boolean by PreferenceDelegate(
        context,
        ::isPeldaTixEnabled.name,
        KEY_IS_PUZZLE_MODE_ENABLED,
        true
    )
    var isBlurPreventionEnabled: Boolean by PreferenceDelegate(
        context,
        ::isBlurPreventionEnabled.name,
        KEY_IS_PREVENT_BLUR_ENABLED,
        true
    )
    var isBlurPreventionSupported: Boolean by PreferenceDelegate(
        context,
        ::isBlurPreventionSupported.name,
        KEY_IS_PREVENT_BLUR_SUPPORTED,
        true
    )
    var isLevelerEnabled: Boolean by PreferenceDelegate(
        context,
        ::isLevelerEnabled.name,
        KEY_IS_LEVELER_ENABLED,
        true
    )
    var isLevelerSupported: Boolean by PreferenceDelegate(
        context,
        ::isLevelerSupported.name,
        KEY_IS_LEVELER_SUPPORTED,
        true
    )
    var peldaTixOverlapOpacity: Float by PreferenceDelegate(
        context,
        ::peldaTixOverlapOpacity.name,
        KEY_PUZZLE_MODE_OVERLAP_OPACITY,
        0.4f
    )

    /**
     * The null default becomes the String "null" via gson.toJson, so an absent key reads as
     * "null", which gson.fromJson turns back into null; a stored JSON object is parsed into
     * ARDataCollectionSettings.
     */
    var arDataCollectionSettings: ARDataCollectionSettings? by MappedPreferenceDelegate<ARDataCollectionSettings?, String>(
        context,
        ::arDataCollectionSettings.name,
        KEY_AR_DATA_COLLECTION_SETTINGS,
        null,
        { gson.fromJson(it, ARDataCollectionSettings::class.java) },
        { gson.toJson(it) }
    )

    var arWorldDataInfo: ARWorldDataInfo? by MappedPreferenceDelegate<ARWorldDataInfo?, String>(
        context,
        ::arWorldDataInfo.name,
        KEY_AR_WORLD_INFO,
        null,
        { gson.fromJson(it, ARWorldDataInfo::class.java) },
        { gson.toJson(it) }
    )

    /**
     * The default UNKNOWN is kept as its value string; reads pick the first constant whose value
     * matches ignoring case, and first throws NoSuchElementException if none does. Assigning null
     * removes the key, so the next read gives UNKNOWN.
     */
    var arCoreAvailability: ARCoreAvailability? by MappedPreferenceDelegate<ARCoreAvailability, String>(
        context,
        ::arCoreAvailability.name,
        KEY_AR_CORE_AVAILABILITY,
        ARCoreAvailability.UNKNOWN,
        { value -> ARCoreAvailability.values().first { it.value.equals(value, true) } },
        { it.value }
    )

    /**
     * Reads 0 until a size is written.
     */
    var calculatedPreviewSizeWidth: Int by PreferenceDelegate(
        context,
        ::calculatedPreviewSizeWidth.name,
        KEY_CALCULATED_PREVIEW_SIZE_WIDTH,
        0
    )
    var calculatedPreviewSizeHeight: Int by PreferenceDelegate(
        context,
        ::calculatedPreviewSizeHeight.name,
        KEY_CALCULATED_PREVIEW_SIZE_HEIGHT,
        0
    )
    var calculatedCaptureSizeWidth: Int by PreferenceDelegate(
        context,
        ::calculatedCaptureSizeWidth.name,
        KEY_CALCULATED_CAPTURE_SIZE_WIDTH,
        0
    )
    var calculatedCaptureSizeHeight: Int by PreferenceDelegate(
        context,
        ::calculatedCaptureSizeHeight.name,
        KEY_CALCULATED_CAPTURE_SIZE_HEIGHT,
        0
    )

    // Keeps a value in the default shared preferences, typed by its default value,
    // and registers itself in the registry under the given name
    private inner class PreferenceDelegate<T>(
        val context: Context?,
        name: String,
        private val key: String,
        private val defaultValue: T,
        private val onGet: (T) -> T = IdentityFunction as (T) -> T
    ) {
        init {
            registry[name] = this
        }

        // Looked up on each access; no instance is held by the delegate.
        private fun getPreferences() = PreferenceManager.getDefaultSharedPreferences(context)

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            // The branch follows the runtime type of the default, e.g. 0.4f selects getFloat(key,
            // 0.4f); other defaults fall back to the raw entry from all, with no default applied
            // when the key is missing.
            val value: Any? = when (defaultValue) {
                is String -> getPreferences().getString(key, defaultValue)
                is Int -> getPreferences().getInt(key, defaultValue)
                is Long -> getPreferences().getLong(key, defaultValue)
                is Float -> getPreferences().getFloat(key, defaultValue)
                is Boolean -> getPreferences().getBoolean(key, defaultValue)
                else -> getPreferences().all[key]
            }
            // Unchecked cast; onGet then post-processes the value, by default returning it
            // unchanged.
            return onGet.invoke(value as T)
        }

        // Here the branch follows the written value's type, so values must have the same type as
        // the default for the typed getter in getValue to read them back.
        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            val preferences = getPreferences().edit()
            when (value) {
                is String -> preferences.putString(key, value)
                is Int -> preferences.putInt(key, value)
                is Long -> preferences.putLong(key, value)
                is Float -> preferences.putFloat(key, value)
                is Boolean -> preferences.putBoolean(key, value)
                // Removing the key makes the next read fall back to the default.
                null -> preferences.remove(key)
                else -> preferences.putString(key, Gson().toJson(value))
            }

            // apply updates the in-memory preferences at once and writes to disk in the background
            // without reporting failure.
            preferences.apply()
        }
    }

    // Stores a value through the inner representation produced by the setter
    private inner class MappedPreferenceDelegate<TValue, TInner>(
        context: Context?,
        name: String,
        private val key: String,
        defaultValue: TValue,
        private val getter: (TInner) -> TValue,
        private val setter: (TValue) -> TInner
    ) {
        /**
         * The default is converted through setter first, so this inner delegate stores and
         * defaults in the TInner form and is the one entered in registry.
         */
        private val preference =
            PreferenceDelegate(context, name, key, setter.invoke(defaultValue))

        operator fun getValue(thisRef: Any?, property: KProperty<*>): TValue? {
            // getter runs only when the inner value is non-null; a null stays null.
            return preference.getValue(thisRef, property)?.let {
                getter.invoke(
                    it
                )
            }
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: TValue?) {
            preference.setValue(
                thisRef,
                property,
                if (value == null) null else setter.invoke(value)
            )
        }
    }

    /**
     * These strings are the stored keys; changing one leaves values saved under the old key
     * unread.
     */
    private companion object {
        private const val KEY_IS_FLASH_ON = "scene_sdk_is_flash_on"
        private const val KEY_IS_POSMS_ONBOARDING_INITIAL_SHOW =
            "is_posm_onboarding_initial_shown"
        private const val KEY_IS_POSMS_ONBOARDING_SHOW = "is_posm_onboarding_shown"
        private const val KEY_IS_POSMS_ONBOARDING_TAP_SHOWN = "is_posm_onboarding_tap_shown"
        private const val KEY_SHOULD_END_TASK_WITHOUT_POSM = "should_end_task_without_posm"

        private const val KEY_IS_PUZZLE_MODE_ENABLED = "scene_sdk_is_puzzle_mode_enabled"
        private const val KEY_IS_PREVENT_BLUR_ENABLED = "scene_sdk_is_preventing_blur_enable"
        private const val KEY_IS_PREVENT_BLUR_SUPPORTED = "scene_sdk_is_preventing_blur_supported"
        private const val KEY_IS_LEVELER_ENABLED = "scene_sdk_is_leveler_enabled"
        private const val KEY_IS_LEVELER_SUPPORTED = "scene_sdk_is_leveler_supported"
        private const val KEY_PUZZLE_MODE_OVERLAP_OPACITY =
            "scene_sdk_puzzle_mode_overlap_opacity"
        private const val KEY_AR_DATA_COLLECTION_SETTINGS =
            "scene_sdk_ar_data_collection_settings"
        private const val KEY_AR_WORLD_INFO = "scene_sdk_ar_world_data_info"
        private const val KEY_AR_CORE_AVAILABILITY = "scene_sdk_ar_core_availability"

        private const val KEY_CALCULATED_PREVIEW_SIZE_WIDTH =
            "scene_sdk_calculated_preview_size_width"
        private const val KEY_CALCULATED_PREVIEW_SIZE_HEIGHT =
            "scene_sdk_calculated_preview_size_height"
        private const val KEY_CALCULATED_CAPTURE_SIZE_WIDTH =
            "scene_sdk_calculated_capture_size_width"
        private const val KEY_CALCULATED_CAPTURE_SIZE_HEIGHT =
            "scene_sdk_calculated_capture_size_height"
    }
}
