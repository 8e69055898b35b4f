/*
 * Camera profile for the sh-m19 pattern that sends both the video and the general frame-rate
 * choice through FrameRateSelector.selectFrameRateRange, passing the same ranges and desired rate.
 */
package com.belritra.datacapture.core

import android.util.Range

internal object ShM19CameraBehavior : CameraProfile() {

    override val modelPattern = "sh-m19"

    override fun chooseVideoFrameRate(
        frameRateRanges: Array<Range<Int>?>,
        desiredFrameRate: Float
    ): Range<Int>? {
        return FrameRateSelector.selectFrameRateRange(frameRateRanges, desiredFrameRate)
    }

    override fun chooseFrameRate(
        frameRateRanges: Array<Range<Int>?>,
        desiredFrameRate: Float
    ): Range<Int>? {
        return FrameRateSelector.selectFrameRateRange(frameRateRanges, desiredFrameRate)
    }
}
