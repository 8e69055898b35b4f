/*
 * Plain value holder with one integer display integration type, not a Room entity.
 */
package app.storelisting

data class MCommerceAffiliateDisplayConfiguration constructor(
    val displayIntegrationType: Int
)
