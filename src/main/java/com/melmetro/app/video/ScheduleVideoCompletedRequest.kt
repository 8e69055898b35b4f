package com.melmetro.app.video

import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.VideoCompletedRequest

/**
 * Does nothing and yields null when video is null; otherwise sends the completion request with
 * owner.
 */
suspend fun VideoController.scheduleVideoCompletedRequest(
    video: VideoCompletedRequest?
) = video?.let {
    // A video id of "0" is never reported as completed
    if(it.videoId != "0") {
        SKAPIRetrofit.videoCompleted(video, owner)
    }
}
