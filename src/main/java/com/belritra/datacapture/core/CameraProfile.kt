package com.belritra.datacapture.core

import android.hardware.Camera
import android.util.Range
import com.belritra.datacapture.core.internal.module.source.NativeCameraApi
import kotlin.math.roundToInt

/**
 * How the capture SDK drives the camera of one device model: the model names it applies to
 * ([modelPattern], a regular expression), whether the model is supported or restricted, its
 * profile and settings, and the parameter and frame rate choices. The device quirks override
 * what differs on their model.
 */
abstract class CameraProfile {
    /** Settings the profile applies to the camera parameters. */
    data class CameraSettings(
        val exposureCompensation: Float = 0f,
        val autoExposureCpu: Boolean = true,
        val supportsPreviewLockDuringCapture: Boolean = true,
    )

    open val modelPattern: String = ""
    open val profileName: String get() = modelPattern
    open val isSupported: Boolean get() = false
    open val isRestricted: Boolean get() = false
    open val nativeApi: NativeCameraApi get() = NativeCameraApi.CAMERA1
    open val defaultConfig: CameraProfile2 get() = CameraProfile2()
    open val profile: CameraProfile2 get() = defaultConfig
    open val settings: CameraSettings get() = CameraSettings()

    open fun configureParameters(camParams: Camera.Parameters) {}

    open fun applyParameters(camParams: Camera.Parameters) {
        configureParameters(camParams)
        applyExposureCompensation(camParams, settings.exposureCompensation)
    }

    /** Sets the exposure compensation nearest [value] (in EV) that the camera offers. */
    protected fun applyExposureCompensation(camParams: Camera.Parameters, value: Float) {
        val step = camParams.exposureCompensationStep
        if (step <= 0f) return
        val index = (value / step).roundToInt()
            .coerceIn(camParams.minExposureCompensation, camParams.maxExposureCompensation)
        camParams.exposureCompensation = index
    }

    open fun selectFrameRate(frameRateRanges: Array<Range<Int>>, targetFrameRate: Float): Range<Int>? =
        FrameRateSelector.selectFrameRateRange(frameRateRanges, targetFrameRate)

    open fun chooseFrameRate(frameRateRanges: Array<Range<Int>?>, desiredFrameRate: Float): Range<Int>? =
        FrameRateSelector.selectFrameRateRange(frameRateRanges, desiredFrameRate)

    open fun chooseVideoFrameRate(frameRateRanges: Array<Range<Int>?>, desiredFrameRate: Float): Range<Int>? =
        chooseFrameRate(frameRateRanges, desiredFrameRate)
}

/** A device quirk: a camera profile for the models its pattern names. */
abstract class DeviceQuirk : CameraProfile()

/** A device quirk whose profile derives from the base profile. */
abstract class ProfiledDeviceQuirk : DeviceQuirk()
