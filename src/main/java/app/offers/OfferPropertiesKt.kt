package app.offers

import offer.OfferDetails

/**
 * Extension for the [OfferDetails].
 *
 * Convert properties of [OfferDetails] into hash map, missing values become empty strings.
 *
 * @receiver does not accept null inputs.
 */
fun OfferDetails.toMap(): HashMap<String, Any> {
    // Every key is always present; a null property is stored as an empty string, so consumers
    // never see a missing entry.
    val propertyMap = HashMap<String, Any>()
    propertyMap[TAG_LOCATION_ID] = locationId ?: ""
    propertyMap[TAG_CHAIN_ID] = chainId ?: ""
    propertyMap[TAG_CHAIN_NAME] = chainName ?: ""
    propertyMap[TAG_PRODUCT_FAMILY_ID] = productFamilyId ?: ""
    propertyMap[TAG_PRODUCT_FAMILY_NAME] = title ?: ""
    return propertyMap
}

private const val TAG_LOCATION_ID: String = "location_id"
private const val TAG_CHAIN_ID: String = "chain_id"
private const val TAG_CHAIN_NAME: String = "chain_name"
private const val TAG_PRODUCT_FAMILY_ID: String = "product_family_id"
private const val TAG_PRODUCT_FAMILY_NAME: String = "product_family_name"
