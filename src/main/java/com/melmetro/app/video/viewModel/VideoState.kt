/*
 * Models a video screen's state as idle, loading, or loaded with possibly-null metadata.
 */
package com.melmetro.app.video.viewModel

import com.melmetro.models.VideoMetaData

sealed class VideoState {
    object Idle : VideoState()
    object Loading : VideoState()
    data class Loaded(val videoMetaData: VideoMetaData?) : VideoState()
}
