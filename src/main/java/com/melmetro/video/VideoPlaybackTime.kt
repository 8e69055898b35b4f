/*
 * Immutable snapshot of a video's duration, position, remaining-time text and progress.
 */
package com.melmetro.video

import javax.annotation.concurrent.Immutable

@Immutable
data class VideoPlaybackTime(
    val duration: Long,
    val currentPosition: Long,
    val timeLeft: String,
    val progress: Float,
)
