/*
 * Closed set of banner kinds; only the referral success banner carries data, a promo code.
 */
package com.melmetro.storelistscreens.banners

sealed class Banner {
    object LocationPermission : Banner()
    object BackgroundPermission : Banner()
    object PushNotification : Banner()
    object ReferralBanner : Banner()
    data class ReferralSuccessBanner(val promoCode: String) : Banner()
    object NoOp : Banner()
}
