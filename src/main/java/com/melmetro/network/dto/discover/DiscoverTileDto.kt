/*
 * Holds one discover tile as parsed from JSON and turns it into the app's DiscoverTile model.
 * Moshi fills the properties from snake_case keys, and toDiscoverTile then passes every value
 * across unchanged. Only type and widgetId are non-nullable, so a tile object missing either of
 * them fails to parse, while every other key may be absent or null.
 */
package com.melmetro.network.dto.discover

import com.melmetro.models.discover.AdInfo
import com.melmetro.models.discover.Token
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.discover.DiscoverTile

@JsonClass(generateAdapter = true)
data class DiscoverTileDto(
    @Json(name = "ad_info") val adInfo: AdInfo?,
    @Json(name = "chain_image_url") val chainImageUrl: String?,
    @Json(name = "display_background_image") val displayBackgroundImage: Boolean?,
    @Json(name = "feed_image_info") val feedImageInfo: String?,
    @Json(name = "feed_image_url") val feedImageUrl: String?,
    @Json(name = "flag_background_color") val flagBackgroundColor: String?,
    @Json(name = "flag_text") val flagText: String?,
    @Json(name = "flag_text_color") val flagTextColor: String?,
    @Json(name = "global_save_count") val globalSaveCount: Int?,
    @Json(name = "is_mcomm") val isMcomm: Boolean?,
    @Json(name = "is_saved") val isSaved: Boolean?,
    @Json(name = "kick_amount") val kickAmount: Int?,
    @Json(name = "kick_amount_text") val kickAmountText: String?,
    @Json(name = "lookbook_tile_image_size") val lookbookTileImageSize: Int?,
    @Json(name = "main_image_url") val mainImageUrl: String?,
    val priority: String?,

    /**
     * This field tracks if a programmatic video finished playing or not.
     */
    @Json(name = "programmatic_video_completed") val programmaticVideoCompleted: Boolean?,

    /**
     * This field is the request_id associated with a programmatic video.
     */
    @Json(name = "programmatic_video_request_id") val programmaticVideoRequestId: String?,
    @Json(name = "quiz_id") val quizId: String?,
    val subtitle: String?,
    val title: String?,
    val token: Token?,
    @Json(name = "tracking_url") val trackingUrl: String?,
    val type: Int,
    @Json(name = "video_id") val videoId: Long?,
    @Json(name = "video_url") val videoUrl: String?,
    @Json(name = "video_url_type") val videoUrlType: Int?,
    @Json(name = "widget_id") val widgetId: String
) {
    // Maps all 28 properties one to one, with no defaults or checks, so nulls stay null. The
    // AdInfo and Token objects are passed as the same instances, not rebuilt.
    fun toDiscoverTile(): DiscoverTile {
        // Named arguments keep each value bound to its field whatever the constructor's order. A
        // new DTO property must also be added here, or it never reaches DiscoverTile.
        return DiscoverTile(
            adInfo = adInfo,
            chainImageUrl = chainImageUrl,
            displayBackgroundImage = displayBackgroundImage,
            feedImageInfo = feedImageInfo,
            feedImageUrl = feedImageUrl,
            flagBackgroundColor = flagBackgroundColor,
            flagText = flagText,
            flagTextColor = flagTextColor,
            globalSaveCount = globalSaveCount,
            isMcomm = isMcomm,
            isSaved = isSaved,
            kickAmount = kickAmount,
            kickAmountText = kickAmountText,
            lookbookTileImageSize = lookbookTileImageSize,
            mainImageUrl = mainImageUrl,
            priority = priority,
            programmaticVideoCompleted = programmaticVideoCompleted,
            programmaticVideoRequestId = programmaticVideoRequestId,
            quizId = quizId,
            subtitle = subtitle,
            title = title,
            token = token,
            trackingUrl = trackingUrl,
            type = type,
            videoId = videoId,
            videoUrl = videoUrl,
            videoUrlType = videoUrlType,
            widgetId = widgetId,
        )
    }
}
