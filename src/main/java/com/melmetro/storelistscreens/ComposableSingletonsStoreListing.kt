/*
 * Holds three composable lambdas as static singletons, each created once by
 * composableLambdaInstance. The first two draw plain Text labels, "Online/Mi" and "Put
 * KickTypeViews Here". The third renders storeListingView for a store named "Corner Market" and
 * passes the first two lambdas in as composable slot arguments. It reads those fields only when
 * its body runs, not while the object initializes. So the declaration order of the three fields
 * does not matter, and whatever the @JvmField vars hold at composition time is what gets passed.
 * Every body runs unless the masked flag bits match the checked value while the composer is
 * skipping.
 */
package com.melmetro.storelistscreens

import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function2

object `ComposableSingletons$StoreListingViewKt` {
    /**
     * Text slot content showing "Online/Mi"; lambda-3 passes it to storeListingView as its fourth
     * argument.
     */
    @JvmField
    var `lambda-1`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1476941025,
        false,
        { composer: Composer, i: Int ->
            if ((i and 0x0000000b) != 0x00000002 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1476941025,
                        i,
                        -1,
                        "com.melmetro.storelistscreens.ComposableSingletons\$StoreListingViewKt.lambda-1.<anonymous> (StoreListingView.kt:83)"
                    )
                }
                // Unlike the debug button labels, this Text looks up no color or style from
                // MaterialTheme.
                Text(
                    "Online/Mi",
                    null,
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer,
                    0x00000006,
                    0,
                    0x0001fffe
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Text slot content with the label "Put KickTypeViews Here", which lambda-3 passes as the
     * fifth argument.
     */
    @JvmField
    var `lambda-2`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1191805122,
        false,
        { composer: Composer, i: Int ->
            if ((i and 0x0000000b) != 0x00000002 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1191805122,
                        i,
                        -1,
                        "com.melmetro.storelistscreens.ComposableSingletons\$StoreListingViewKt.lambda-2.<anonymous> (StoreListingView.kt:86)"
                    )
                }
                Text(
                    "Put KickTypeViews Here",
                    null,
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer,
                    0x00000006,
                    0,
                    0x0001fffe
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Renders storeListingView for "Corner Market". It passes null as the first, second and sixth
     * arguments, and lambda-1 and lambda-2 as the fourth and fifth.
     */
    @JvmField
    var `lambda-3`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        489959703,
        false,
        { composer: Composer, i: Int ->
            if ((i and 0x0000000b) != 0x00000002 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        489959703,
                        i,
                        -1,
                        "com.melmetro.storelistscreens.ComposableSingletons\$StoreListingViewKt.lambda-3.<anonymous> (StoreListingView.kt:79)"
                    )
                }
                // The two slot lambdas are read through the object's fields at this point.
                // Reassigning either field changes what the next composition of lambda-3 shows.
                storeListingView(
                    null,
                    null,
                    "Corner Market",
                    `ComposableSingletons$StoreListingViewKt`.`lambda-1`,
                    `ComposableSingletons$StoreListingViewKt`.`lambda-2`,
                    null,
                    composer,
                    0x00006db0,
                    0x00000021
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>
}
