/*
 * Holds one composable lambda as a static singleton, created once by composableLambdaInstance,
 * that renders PhysicalStoreListingView for the fixed SampleStores.sampleStore with null as its
 * second argument. It skips through skipToGroupEnd when the masked flag bits match the checked
 * value while the composer is skipping, and it emits trace events only while tracing is on.
 */
package com.melmetro.storelistscreens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function2

object `ComposableSingletons$PhysicalStoreListingViewKt` {
    @JvmField
    var `lambda-1`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1739014935,
        false,
        { composer: Composer, i: Int ->
            if ((i and 0x0000000b) != 0x00000002 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1739014935,
                        i,
                        -1,
                        "com.melmetro.storelistscreens.ComposableSingletons\$PhysicalStoreListingViewKt.lambda-1.<anonymous> (PhysicalStoreListingView.kt:73)"
                    )
                }
                PhysicalStoreListingView(SampleStores.sampleStore, null, composer, 8, 2)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>
}
