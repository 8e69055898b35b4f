/*
 * Holds the parsed response of an instant bonus award: a required common block, optional updated
 * tiles, status and error text, and two ids that are copied into the model.
 */
package com.melmetro.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.lookbook.model.AwardInstantBonusModel

@JsonClass(generateAdapter = true)
data class AwardInstantBonusDto(
    @Json(name = "common") val common: Common,
    @Json(name = "updated_large_tile") val updatedLargeTile: UpdatedTile? = null,
    @Json(name = "updated_offer_tile") val updatedOfferTile: UpdatedTile? = null,
    @Json(name = "status") val status: Int? = null,
    @Json(name = "error_msg") val errorMsg: String? = null,
    var storyId: String? = null,
    var lookBookItemId: String? = null
) {
    /**
     * Only the two ids reach the model; common, the tiles, status and errorMsg are left behind.
     */
    fun toAwardInstantBonusModel(): AwardInstantBonusModel {
        return AwardInstantBonusModel(storyId = storyId, lookBookItemId = lookBookItemId)
    }
}
