/*
 * Holds two composable lambdas as static singletons, each created once by composableLambdaInstance
 * under its own key, which is reused in traceEventStart. One calls showOnlineText; the other
 * renders renderVirtualStoreListing for the fixed SampleStores.sampleVirtualStore. Each body runs
 * unless the masked flag bits match the checked value while the composer is skipping; then
 * skipToGroupEnd reuses the earlier output.
 */
package com.melmetro.storelistscreens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function2

object `ComposableSingletons$VirtualStoreListingViewKt` {
    /**
     * Calls showOnlineText with no arguments besides the composer and a zero flag value.
     */
    @JvmField
    var `lambda-1`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        771637152,
        false,
        { composer: Composer, i: Int ->
            if ((i and 0x0000000b) != 0x00000002 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        771637152,
                        i,
                        -1,
                        "com.melmetro.storelistscreens.ComposableSingletons\$VirtualStoreListingViewKt.lambda-1.<anonymous> (VirtualStoreListingView.kt:27)"
                    )
                }
                showOnlineText(composer, 0)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Passes SampleStores.sampleVirtualStore as the second argument and null as the first and
     * third, so the listing is drawn from that sample store.
     */
    @JvmField
    var `lambda-2`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        945208459,
        false,
        { composer: Composer, i: Int ->
            if ((i and 0x0000000b) != 0x00000002 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        945208459,
                        i,
                        -1,
                        "com.melmetro.storelistscreens.ComposableSingletons\$VirtualStoreListingViewKt.lambda-2.<anonymous> (VirtualStoreListingView.kt:65)"
                    )
                }
                renderVirtualStoreListing(null, SampleStores.sampleVirtualStore, null, composer, 0x00000040, 5)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>
}
