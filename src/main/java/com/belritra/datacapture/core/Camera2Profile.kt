/*
 * Camera profile for the CAMERA2 native API. Frame-rate choice goes to FrameRateSelector with the
 * target rate, and the result may be null when no range is picked.
 */
package com.belritra.datacapture.core

import android.util.Range
import com.belritra.datacapture.core.internal.module.source.NativeCameraApi

internal object Camera2Profile : CameraProfile() {

    override val profileName: String = "sh-m08"
    override val nativeApi: NativeCameraApi = NativeCameraApi.CAMERA2

    override fun selectFrameRate(
        frameRateRanges: Array<Range<Int>>,
        targetFrameRate: Float
    ): Range<Int>? {
        return FrameRateSelector.selectFrameRateRange(
            frameRateRanges = frameRateRanges,
            targetFrameRate = targetFrameRate
        )
    }
}
