/*
 * Describes the two receipt ad shapes that Moshi parses from JSON. One is a product receipt with
 * optional quantity, amount and frequency limits, and the other is a simpler bundle. Each subclass
 * hands its own AdType constant to the sealed parent.
 */
package com.melmetro.network.dto.receipts

import com.melmetro.models.receipts.AdType
import com.melmetro.models.receipts.EngagementStatus
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

sealed class AdDto (@Json(name = "format_type") formatType: AdType) {
    /**
     * Moshi codegen builds this adapter. Parsing fails if id, name, description, awards, images or
     * timeRange is missing or null, while the nullable limits and the ontology node may be absent.
     */
    @JsonClass(generateAdapter = true)
    data class ProductReceipt(
        val id: String,
        val name: String,
        val description: String,
        val awards: List<AwardDto>,
        @Json(name = "ontology_node") val ontologyNode: OntologyNodeDto?,
        @Json(name = "engagement_status") val engagementStatus: EngagementStatus?,
        val images: ProductFamilyImageDto,
        @Json(name = "time_range") val timeRange: TimeRangeDto,
        @Json(name = "min_quantity") val minQuantity: Int?,
        @Json(name = "max_quantity") val maxQuantity: Int?,
        @Json(name = "min_amount_in_cents") val minAmountInCents: Int?,
        @Json(name = "max_amount_in_cents") val maxAmountInCents: Int?,
        @Json(name = "frequency_cap_per_30_days") val frequencyCapPer30Days: Int?,
    ): AdDto(AdType.ProductReceiptFormat)

    /**
     * Needs the same required fields as ProductReceipt, but its JSON has no ontology node and no
     * quantity, amount or frequency limits.
     */
    @JsonClass(generateAdapter = true)
    data class Bundle(
        val id: String,
        val name: String,
        val description: String,
        val awards: List<AwardDto>,
        @Json(name = "engagement_status") val engagementStatus: EngagementStatus?,
        val images: ProductFamilyImageDto,
        @Json(name = "time_range") val timeRange: TimeRangeDto
    ): AdDto(AdType.BundleFormat)
}
