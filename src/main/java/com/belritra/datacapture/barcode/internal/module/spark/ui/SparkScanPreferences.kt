/*
 * Stores spark scan view choices (capture mode, torch state, hand mode and an x/y location) in a
 * private SharedPreferences file and falls back to the given config's defaults for keys never
 * written. Enums are stored by name and parsed back with valueOf, which throws if the stored name
 * matches no constant. Setters use apply, so the in-memory value changes at once while the disk
 * write happens in the background. Both timeout getters are derived from the capture mode
 * currently stored.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

import android.content.Context
import android.content.SharedPreferences
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewCaptureMode
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewHandMode
import com.belritra.datacapture.core.source.TorchState
import config.SparkScanViewConfig

internal class SparkScanPreferences(
    context: Context,
    private val settings: SparkScanViewConfig
) {
    private val preferences: SharedPreferences = context.getSharedPreferences(
        PREFS_NAME,
        Context.MODE_PRIVATE
    )

    /**
     * Example: in continuous mode this is continuousCaptureTimeout in milliseconds; in any other
     * mode it is singleCaptureTimeout in milliseconds.
     */
    val captureTimeout: Long
        get() = if (captureMode == SparkScanViewCaptureMode.CONTINUOUS) {
            settings.continuousCaptureTimeout.toMillis()
        } else {
            settings.singleCaptureTimeout.toMillis()
        }

    /**
     * Matches captureTimeout in continuous mode; in every other mode singleCaptureTimeout from the
     * config is ignored.
     */
    val captureTimeoutOrDefault: Long
        get() = if (captureMode == SparkScanViewCaptureMode.CONTINUOUS) {
            settings.continuousCaptureTimeout.toMillis()
        } else {
            // Fixed duration used outside continuous mode.
            5000L
        }

    /**
     * Read from preferences on every access with no cache, so the timeout getters follow the
     * latest setter call.
     */
    var captureMode: SparkScanViewCaptureMode
        get() = SparkScanViewCaptureMode.valueOf(
            preferences.getString(KEY_SPARK_SCAN_CAPTURE_MODE, settings.defaultCaptureMode.name) ?: ""
        )
        set(value) = preferences.edit().putString(KEY_SPARK_SCAN_CAPTURE_MODE, value.name).apply()

    var torchState: TorchState
        get() = TorchState.valueOf(
            preferences.getString(KEY_SPARK_SCAN_TORCH_SETTING, settings.defaultTorchState.name) ?: ""
        )
        set(value) {
            preferences.edit().putString(KEY_SPARK_SCAN_TORCH_SETTING, value.name).apply()
        }

    var handMode: SparkScanViewHandMode
        get() = SparkScanViewHandMode.valueOf(
            preferences.getString(KEY_SPARK_SCAN_HAND_MODE_SETTING, settings.defaultHandMode.name) ?: ""
        )
        set(value) {
            preferences.edit().putString(KEY_SPARK_SCAN_HAND_MODE_SETTING, value.name).apply()
        }

    /**
     * Both coordinates read as 0f until a value has been saved; nothing here gives them units or
     * limits.
     */
    var xLocation: Float
        get() = preferences.getFloat(KEY_SPARK_SCAN_X_LOCATION, 0f)
        set(value) {
            preferences.edit().putFloat(KEY_SPARK_SCAN_X_LOCATION, value).apply()
        }

    var yLocation: Float
        get() = preferences.getFloat(KEY_SPARK_SCAN_Y_LOCATION, 0f)
        set(value) {
            preferences.edit().putFloat(KEY_SPARK_SCAN_Y_LOCATION, value).apply()
        }

    private companion object {
        private const val PREFS_NAME = "com.belritra.barcode.spark_capture"

        private const val KEY_SPARK_SCAN_CAPTURE_MODE = "spark-capture-capture-mode"
        private const val KEY_SPARK_SCAN_TORCH_SETTING = "spark-capture-camera-torch-setting"
        private const val KEY_SPARK_SCAN_HAND_MODE_SETTING =
            "spark-capture-camera-hand-mode-setting"
        private const val KEY_SPARK_SCAN_X_LOCATION = "spark-capture-x-location"
        private const val KEY_SPARK_SCAN_Y_LOCATION = "spark-capture-y-location"
    }
}
