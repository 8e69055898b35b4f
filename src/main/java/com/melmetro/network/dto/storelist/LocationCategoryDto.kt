/*
 * Maps one location category from JSON and converts it to the domain LocationCategory.
 */
package com.melmetro.network.dto.storelist

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.storelisting.LocationCategory

@JsonClass(generateAdapter = true)
data class LocationCategoryDto(
    @Json(name = "category_id") val categoryId: Long,
    @Json(name = "category_name") val categoryName: String,
) {
    /**
     * Copies the id and name straight across, with no checks.
     */
    fun toLocationCategory(): LocationCategory = LocationCategory(
        categoryId = categoryId,
        categoryName = categoryName,
    )
}
