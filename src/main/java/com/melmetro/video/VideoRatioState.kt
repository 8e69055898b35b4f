/*
 * Holds the video's width-to-height ratio, 16:9 (about 1.78) by default.
 */
package com.melmetro.video

data class VideoRatioState(
    val aspectRatio: Float = 16F / 9F,
)
