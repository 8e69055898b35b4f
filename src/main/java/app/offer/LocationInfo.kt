/*
 * Mutable store location record. Every field defaults to null, so it can be built empty and filled
 * in later.
 */
package app.offer

data class LocationInfo(
    var locationId: String? = null,
    var name: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var chainId: String? = null,
    var chainLogoImageUrl: String? = null,
    var address: String? = null
)
