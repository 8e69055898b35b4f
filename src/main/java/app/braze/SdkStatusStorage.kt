/*
 * Persists whether the SDK is disabled as one boolean in shared preferences, reading false
 * (enabled) when nothing was stored. Each read goes to storage; each write is logged at info level
 * and saved with apply, which writes to disk asynchronously.
 */
package app.braze

import android.content.Context
import android.content.SharedPreferences
import com.braze.support.BrazeLogger
import com.braze.support.BrazeLogger.brazelog

class SdkStatusStorage constructor(context: Context) {
    companion object {
        private const val KEY_SDK_DISABLED = "appboy_sdk_disabled"
    }

    private val stg: SharedPreferences

    init {
        stg = SharedPreferencesProvider(context, "persistent.com.appboy.storage.sdk_enabled_cache")
    }

    val isSdkDisabled: Boolean
        get() = stg.getBoolean(KEY_SDK_DISABLED, false)

    fun setSdkDisabled(sdkDisabled: Boolean) {
        brazelog(BrazeLogger.Priority.I) {
            "Setting Braze SDK disabled to: $sdkDisabled"
        }
        stg
                .edit()
                .putBoolean(KEY_SDK_DISABLED, sdkDisabled)
                .apply()
    }
}
