/*
 * Reads the display integration type from JSON as an Int and converts it into
 * MCommerceAffiliateDisplayConfiguration by passing that value straight to its constructor.
 */
package com.melmetro.network.dto.storelist

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.storelisting.MCommerceAffiliateDisplayConfiguration

@JsonClass(generateAdapter = true)
data class MCommerceAffiliateDisplayConfigurationDto(
    @Json(name = "display_integration_type") val displayIntegrationType: Int
) {
    fun toMCommerceAffiliateDisplayConfiguration(): MCommerceAffiliateDisplayConfiguration = MCommerceAffiliateDisplayConfiguration(
        displayIntegrationType
    )
}
