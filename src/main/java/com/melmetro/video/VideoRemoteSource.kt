/*
 * Declares suspending remote lookups, each returning a Flow of Resource2 results.
 */
package com.melmetro.video

import com.melmetro.models.VideoMetaData
import com.melmetro.network.Resource2
import kotlinx.coroutines.flow.Flow
import app.profile.ProfileAttributes

// retrieve video URL from video id
interface VideoRemoteSource {
    suspend fun getVideoStreamUrl(videoId: String): Flow<Resource2<String>>
    suspend fun getProfileAttributes(): Flow<Resource2<ProfileAttributes>>
    /**
     * Metadata is keyed by ad id rather than by video id.
     */
    suspend fun getVideoMetaData(adId: String): Flow<Resource2<VideoMetaData>>
}
