/*
 * Holds one video entry's four JSON fields and maps them into the VideoMetaData model.
 */
package com.melmetro.network.dto

import com.melmetro.models.VideoMetaData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoMetaDataDto(
  @Json(name = "ad_id") val videoId: String,
  @Json(name = "thumbnail_url") val thumbnailUrl: String,
  @Json(name = "kicks_to_grant") val kicksToGrant: Int,
  @Json(name = "title") val title: String
) {
  /**
   * The caller's adId goes first, ahead of the JSON ad_id value kept in videoId, so both ids reach
   * VideoMetaData.
   */
  fun toVideoMetaData(adId: String): VideoMetaData {
    return VideoMetaData(adId, videoId, thumbnailUrl, kicksToGrant, title)
  }
}
