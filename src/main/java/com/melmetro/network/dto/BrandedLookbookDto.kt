/*
 * Holds a branded lookbook as read from JSON by a Moshi-generated adapter and turns it into the
 * app's BrandedLookbookModel, converting each item and any linked quiz through their own
 * converters. During conversion, a missing subtitle becomes empty text and a missing kick amount
 * becomes zero.
 */
package com.melmetro.network.dto

import com.melmetro.models.NextAdId
import com.squareup.moshi.JsonClass
import app.lookbook.model.BrandedLookbookModel

/**
 * Absent endTimestamp, kickAmount or linkedQuiz take their defaults, but an explicit JSON null for
 * kickAmount still arrives as null.
 */
@JsonClass(generateAdapter = true)
data class BrandedLookbookDto(
    val id: String,
    val coverImage: String,
    val subtitle: String?,
    val description: String,
    val engagementUrls: List<String>,
    val impressionUrls: List<String>,
    val items: List<BrandedLookbookItemDto>,
    val name: String,
    val nextAdId: NextAdId?,
    val startTimestamp: Long,
    var endTimestamp: Long = 0L,
    var kickAmount: Int? = 0,
    var linkedQuiz: LookbookQuizDto? = null
) {
    fun toBrandedLookbookModel(): BrandedLookbookModel {
        // Items keep their order; an empty list gives an empty list.
        val brandedLookbookItemModel = items.map {
            it.toBrandedLookbookItemModel()
        }
        return BrandedLookbookModel(
            id = this.id,
            coverImage = this.coverImage,
            subtitle = this.subtitle.orEmpty(),
            description = this.description,
            engagementUrls = this.engagementUrls,
            impressionUrls = this.impressionUrls,
            items = brandedLookbookItemModel,
            name = this.name,
            nextAdId = nextAdId,
            startTimestamp = this.startTimestamp,
            endTimestamp = this.endTimestamp,
            kickAmount = this.kickAmount ?: 0,
            linkedQuiz = this.linkedQuiz?.toLookbookQuizModel()
        )
    }
}
