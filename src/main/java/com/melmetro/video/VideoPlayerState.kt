/*
 * Immutable snapshot of the video player's UI state, whose metadata the ad tracker reads.
 */
package com.melmetro.video

import com.melmetro.models.VideoMetaData
import javax.annotation.concurrent.Immutable

/**
 * The defaults mean no video loaded, paused, hidden and muted, with the auto-play timer at
 * progress 1.
 */
@Immutable
data class VideoPlayerState(
    val metaData: VideoMetaData? = null,
    val isPlaying: Boolean = false,
    val isPlayerVisible: Boolean = false,
    val userClosedPlayer: Boolean = false,
    val playerClosedForError: Boolean = false,
    val isInBetweenVideos: Boolean = false,
    val isMuted: Boolean = true,
    val videoPlaybackTime: VideoPlaybackTime? = null,
    val autoPlayTimer: AutoPlayTimer = AutoPlayTimer(progress = 1F),
    val isCompleted: Boolean = false
)
