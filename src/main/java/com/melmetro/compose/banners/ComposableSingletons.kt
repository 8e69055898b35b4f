/*
 * Holds ready-made composable lambdas that render each permission banner and referral banner with
 * fixed arguments, so callers can reuse one instance instead of building a new lambda. Each lambda
 * is created once, when its nested object is first accessed, by composableLambdaInstance with
 * tracking turned off. Each body follows the same path: skip when the change bits and the composer
 * allow it, otherwise open a trace span, call one banner, and close the span. The getters return
 * whatever the matching field holds at call time.
 */
package com.melmetro.compose.banners

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Cached composable lambda instances for the banners in PermissionBanners.kt and ReferralBanners.kt.
 */
object ComposableSingletons {
    /**
     * Groups the three lambdas that render the location, background location and push notification
     * permission banners.
     */
    object PermissionBannersKt {

        @Suppress("ktlint:standard:property-naming", "detekt:VariableNaming", "UNCHECKED_CAST")
        @JvmField
        var `lambda-1`: (Composer, Int) -> Unit =
            composableLambdaInstance(
                1533818892,
                false,
            ) { composer: Composer, changed: Int ->
                // Skip when nothing changed and the composer allows skipping
                if ((changed and 0b1011) == 0b10 && composer.skipping) {
                    // This runs only when the masked change bits equal 0b10 and the composer
                    // reports skipping. With changed = 2, 2 and 0b1011 gives 2, so the group is
                    // skipped. With changed = 0 or 3 the result is 0 or 3, so the banner is
                    // composed again.
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        // The trace call is guarded by isTraceInProgress so nothing is recorded
                        // when tracing is off. The key passed here matches the lambda's own key,
                        // and the text names its source location.
                        traceEventStart(
                            1533818892,
                            changed,
                            -1,
                            "com.melmetro.compose.banners.ComposableSingletons\$PermissionBannersKt.lambda-1.<anonymous> (PermissionBanners.kt:67)",
                        )
                    }
                    // Passes null for the three leading arguments, the composer, 0 as the change
                    // flags and 7 as the final argument, so the preview always renders with the
                    // same inputs.
                    locationPermissionBannerView(null, null, null, composer, 0, 7)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            } as (Composer, Int) -> Unit

        /**
         * Because the field is a var, this returns the current value, including any instance
         * assigned after the object was initialised.
         */
        fun `getLambda-1`(): (Composer, Int) -> Unit = `lambda-1`

        @Suppress("ktlint:standard:property-naming", "detekt:VariableNaming", "UNCHECKED_CAST")
        @JvmField
        var `lambda-2`: (Composer, Int) -> Unit =
            composableLambdaInstance(
                1848767075,
                false,
            ) { composer: Composer, changed: Int ->
                if ((changed and 0b1011) == 0b10 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            1848767075,
                            changed,
                            -1,
                            "com.melmetro.compose.banners.ComposableSingletons\$PermissionBannersKt.lambda-2.<anonymous> (PermissionBanners.kt:75)",
                        )
                    }
                    // Same argument pattern as the location banner, applied to the background
                    // location banner.
                    backgroundLocationPermissionBanner(null, null, null, composer, 0, 7)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            } as (Composer, Int) -> Unit

        /**
         * Returns the live value of the second permission lambda.
         */
        fun `getLambda-2`(): (Composer, Int) -> Unit = `lambda-2`

        @Suppress("ktlint:standard:property-naming", "detekt:VariableNaming", "UNCHECKED_CAST")
        @JvmField
        var `lambda-3`: (Composer, Int) -> Unit =
            composableLambdaInstance(
                2035486593,
                false,
            ) { composer: Composer, changed: Int ->
                if ((changed and 0b1011) == 0b10 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            2035486593,
                            changed,
                            -1,
                            "com.melmetro.compose.banners.ComposableSingletons\$PermissionBannersKt.lambda-3.<anonymous> (PermissionBanners.kt:83)",
                        )
                    }
                    // Renders the push notification banner with the same fixed null, 0 and 7
                    // arguments.
                    pushNotificationPermissionBanner(null, null, null, composer, 0, 7)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            } as (Composer, Int) -> Unit

        fun `getLambda-3`(): (Composer, Int) -> Unit = `lambda-3`
    }

    /**
     * Groups the lambdas for the referral input banner and the referral success banner; its fields
     * are independent of the permission group.
     */
    object ReferralBannersKt {

        @Suppress("ktlint:standard:property-naming", "detekt:VariableNaming", "UNCHECKED_CAST")
        @JvmField
        var `lambda-1`: (Composer, Int) -> Unit =
            composableLambdaInstance(
                -172314766,
                false,
            ) { composer: Composer, changed: Int ->
                if ((changed and 0b1011) == 0b10 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -172314766,
                            changed,
                            -1,
                            "com.melmetro.compose.banners.ComposableSingletons\$ReferralBannersKt.lambda-1.<anonymous> (ReferralBanners.kt:51)",
                        )
                    }
                    // The input banner gets the same three nulls, 0 and 7 as the permission
                    // banners.
                    ReferralInputBanner(null, null, null, composer, 0, 7)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            } as (Composer, Int) -> Unit

        fun `getLambda-1`(): (Composer, Int) -> Unit = `lambda-1`

        @Suppress("ktlint:standard:property-naming", "detekt:VariableNaming", "UNCHECKED_CAST")
        @JvmField
        var `lambda-2`: (Composer, Int) -> Unit =
            composableLambdaInstance(
                1106495321,
                false,
            ) { composer: Composer, changed: Int ->
                if ((changed and 0b1011) == 0b10 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            1106495321,
                            changed,
                            -1,
                            "com.melmetro.compose.banners.ComposableSingletons\$ReferralBannersKt.lambda-2.<anonymous> (ReferralBanners.kt:59)",
                        )
                    }
                    // Unlike the others, this call passes a literal code string in the second
                    // position, with 48 and 13 as its integer arguments, so the success banner
                    // shows that fixed code.
                    ReferralSuccessBanner(null, "TEST1234", null, null, composer, 48, 13)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            } as (Composer, Int) -> Unit

        /**
         * Returns the live value of the referral success lambda.
         */
        fun `getLambda-2`(): (Composer, Int) -> Unit = `lambda-2`
    }
}
