/*
 * Holds one branded lookbook item as read from JSON and copies it field for field into the app's
 * BrandedLookbookItemModel.
 */
package com.melmetro.network.dto

import com.melmetro.models.AdditionalContent
import com.squareup.moshi.JsonClass
import app.lookbook.model.BrandedLookbookItemModel

/**
 * Moshi reads and writes this class through BrandedLookbookItemDtoJsonAdapter. id, imageLarge and
 * imageSmall must be present and non-null, and every other field falls back to the default given
 * here.
 */
@JsonClass(generateAdapter = true)
data class BrandedLookbookItemDto(
    val additionalContent: AdditionalContent? = null,
    val id: String,
    val type: String? = null,
    val imageLarge: String,
    val imageMedium: String? = null,
    val imageSmall: String,
    val image: String? = null,
    val completedImage: String? = null,
    val completedImageSmall: String? = null,
    val completedImageLarge: String? = null,
    val engagementUrls: List<String> = emptyList(),
    val impressionUrls: List<String> = emptyList()
) {
    /**
     * Passes every value across as the same reference, with nothing checked or transformed.
     */
    fun toBrandedLookbookItemModel(): BrandedLookbookItemModel {
        return BrandedLookbookItemModel(
            additionalContent = additionalContent,
            id = id,
            type = type,
            imageLarge = imageLarge,
            imageMedium = imageMedium,
            imageSmall = imageSmall,
            image = image,
            completedImage = completedImage,
            completedImageSmall = completedImageSmall,
            completedImageLarge = completedImageLarge,
            engagementUrls = engagementUrls,
            impressionUrls = impressionUrls
        )
    }
}
