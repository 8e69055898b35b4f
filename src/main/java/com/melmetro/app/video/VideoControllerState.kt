package com.melmetro.app.video

// Holds the aspect ratio used for the video player.
internal data class VideoControllerState(
    val aspectRatio: Float = 9f / 16f
)
