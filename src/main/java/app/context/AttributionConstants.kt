/*
 * Shared constant strings for invite-link generation and its error logging.
 */
package app.context

object AttributionConstants {
    const val brandDomain = "get.brand.example"
    const val promoCodeKey = "promo_code"
    const val logTag = "AppsFlyerAttribution"
}
