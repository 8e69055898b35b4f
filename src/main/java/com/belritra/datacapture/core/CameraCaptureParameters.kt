/*
 * Copies exposure, aperture, focus distance, ISO and rolling-shutter skew from a Camera2 capture
 * result into the native parameter set and returns that same receiver, so calls can be chained.
 * Nanosecond durations are converted to seconds before insertion. A private focus state is derived
 * from the autofocus state, the lens state and the requested focus mode. That state only decides
 * whether the requested or the measured focus distance is reported. Any value the result lacks is
 * skipped, and a null result leaves the receiver untouched.
 */
package com.belritra.datacapture.core

import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import com.belritra.datacapture.core.internal.sdk.source.NativeCameraCaptureParameterKey
import com.belritra.datacapture.core.internal.sdk.source.NativeCameraCaptureParameters
import kotlin.math.abs

internal fun NativeCameraCaptureParameters.fromCaptureResult(
    result: CaptureResult?
): NativeCameraCaptureParameters {

    result?.let { captureResult ->
        captureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME)?.let { exposureTimeNs ->
            insertFloat(
                NativeCameraCaptureParameterKey.EXPOSURE_TIME,
                (exposureTimeNs.toDouble() * 1e-9).toFloat()
            )
        }
        captureResult.get(CaptureResult.LENS_APERTURE)?.let { fNumber ->
            insertFloat(NativeCameraCaptureParameterKey.F_NUMBER, fNumber)
        }

        // Stays null when the result has no autofocus state, in which case isManual is false and
        // the measured distance is reported.
        val lensFocalState =
            captureResult.get(CaptureResult.CONTROL_AF_STATE)
                ?.let { rawAfState ->
                    when (rawAfState) {
                        // With autofocus inactive, manual focus is told apart from other cases; if
                        // any of the four values is missing the state falls back to UNFOCUSED.
                        CaptureResult.CONTROL_AF_STATE_INACTIVE -> {
                            val focusMode =
                                captureResult.request.get(CaptureRequest.CONTROL_AF_MODE)
                            val lensState = captureResult.get(CaptureResult.LENS_STATE)
                            val focusDistance = captureResult.get(CaptureResult.LENS_FOCUS_DISTANCE)
                            val requestedFocusDistance =
                                captureResult.request.get(CaptureRequest.LENS_FOCUS_DISTANCE)

                            if (focusMode != null &&
                                lensState != null &&
                                focusDistance != null &&
                                requestedFocusDistance != null
                            ) {
                                if (focusMode == CaptureRequest.CONTROL_AF_MODE_OFF) {
                                    when {
                                        lensState == CaptureResult.LENS_STATE_MOVING ->
                                            LensFocalState.FOCUSING

                                        // With autofocus off and the lens still, matching within
                                        // 0.05 counts as FIXED, e.g. requested 2.0 and measured
                                        // 1.97 differ by 0.03, while 1.9 differs by 0.1 and gives
                                        // UNFOCUSED.
                                        abs(requestedFocusDistance - focusDistance) < 0.05f ->
                                            LensFocalState.FIXED

                                        else -> LensFocalState.UNFOCUSED
                                    }
                                } else {
                                    // Autofocus is inactive but its mode is not off, so the state
                                    // is treated as still detecting.
                                    LensFocalState.DETECTING
                                }
                            } else {
                                LensFocalState.UNFOCUSED
                            }
                        }
                        // Any autofocus state not listed here falls through to DETECTING.
                        CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN -> LensFocalState.FOCUSING
                        CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED -> LensFocalState.LOCKED
                        CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED -> LensFocalState.FOCUS_FAILED
                        else -> LensFocalState.DETECTING
                    }
                }

        // lensFocusingDistance should be the requested value for manual focusing, and the current
        // actual value for any value/detection
        val isManual =
            lensFocalState == LensFocalState.FIXED
        // Only the FIXED state reports the requested distance; if the chosen source is null, no
        // distance is inserted.
        captureResult.let {
            if (isManual) {
                it.request.get(CaptureRequest.LENS_FOCUS_DISTANCE)
            } else {
                it.get(CaptureResult.LENS_FOCUS_DISTANCE)
            }
        }?.let {
            insertFloat(NativeCameraCaptureParameterKey.LENS_FOCUSING_DISTANCE, it)
        }

        captureResult.get(CaptureResult.SENSOR_SENSITIVITY)?.let {
            insertFloat(NativeCameraCaptureParameterKey.ISO, it.toFloat())
        }

        // Skew is also in nanoseconds and is scaled to seconds like the exposure time.
        captureResult.get(CaptureResult.SENSOR_ROLLING_SHUTTER_SKEW)?.let {
            insertFloat(
                NativeCameraCaptureParameterKey.ROLLING_SHUTTER_SKEW,
                (it.toDouble() * 1e-9).toFloat()
            )
        }
    }

    return this
}

/**
 * Only FIXED changes the output; the other values exist to reach that decision.
 */
private enum class LensFocalState {
    DETECTING,
    FOCUSING,
    LOCKED,
    FOCUS_FAILED,
    FIXED,
    UNFOCUSED
}
