package com.belritra.datacapture.core

import android.util.Range

/** Picks the camera frame rate range that suits a target frame rate. */
internal object FrameRateSelector {
    /**
     * The range reaching [targetFrameRate] with the lowest upper bound (the widest one among
     * equals); when none reaches it, the range with the highest upper bound. Null without ranges.
     */
    fun selectFrameRateRange(frameRateRanges: Array<out Range<Int>?>, targetFrameRate: Float): Range<Int>? {
        val ranges = frameRateRanges.filterNotNull()
        return ranges.filter { it.upper >= targetFrameRate }
            .minWithOrNull(compareBy<Range<Int>> { it.upper }.thenBy { it.lower })
            ?: ranges.maxByOrNull { it.upper }
    }
}
