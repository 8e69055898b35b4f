/*
 * Holds the data for one discover tile in read-only properties; being a data class, it gets
 * equals, hashCode, toString and copy from all its constructor properties.
 */
package app.discover

import com.melmetro.models.discover.AdInfo
import com.melmetro.models.discover.Token

/**
 * Only type and widgetId are non-nullable, so every tile must have both; every other property may
 * be null, and code that reads it must handle that case.
 */
data class DiscoverTile(
    val adInfo: AdInfo?,
    val chainImageUrl: String?,
    val displayBackgroundImage: Boolean?,
    val feedImageInfo: String?,
    val feedImageUrl: String?,
    val flagBackgroundColor: String?,
    val flagText: String?,
    val flagTextColor: String?,
    val globalSaveCount: Int?,
    val isMcomm: Boolean?,
    val isSaved: Boolean?,
    val kickAmount: Int?,
    val kickAmountText: String?,
    val lookbookTileImageSize: Int?,
    val mainImageUrl: String?,
    val priority: String?,
    val programmaticVideoCompleted: Boolean?,
    val programmaticVideoRequestId: String?,
    val quizId: String?,
    val subtitle: String?,
    val title: String?,
    val token: Token?,
    val trackingUrl: String?,
    val type: Int,
    val videoId: Long?,
    val videoUrl: String?,
    val videoUrlType: Int?,
    val widgetId: String
)
