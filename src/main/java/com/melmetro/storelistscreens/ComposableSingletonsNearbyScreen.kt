/*
 * Holds three composable lambdas as static singletons, each built once by
 * composableLambdaInstance. Each takes a scope receiver (RowScope or LazyItemScope) before the
 * Composer and the flag Int, which is why they are typed as Function3. Each runs its body unless
 * the masked flag bits match the checked value while the composer is skipping; then skipToGroupEnd
 * reuses the earlier output. The key passed to composableLambdaInstance is repeated in
 * traceEventStart. Every traceEventStart is matched by a traceEventEnd under the same
 * isTraceInProgress check.
 */
package com.melmetro.storelistscreens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.melmetro.video.InlineVideoPlayer
import kotlin.jvm.functions.Function3

object `ComposableSingletons$NearbyScreenKt` {
    /**
     * Content for a RowScope slot. Between its trace calls it adds no composables, so the slot it
     * fills stays empty. It still goes through the same skip check and trace bracketing as the
     * other lambdas.
     */
    @JvmField
    var `lambda-1`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1226304058,
        false,
        { swipeToDismissScope: RowScope, composer: Composer, i: Int ->
            if ((i and 0x00000051) != 0x00000010 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1226304058,
                        i,
                        -1,
                        "com.melmetro.storelistscreens.ComposableSingletons\$NearbyScreenKt.lambda-1.<anonymous> (NearbyScreen.kt:67)"
                    )
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Lazy-list item content that shows NoNearbyStoreText and does not use its item scope.
     */
    @JvmField
    var `lambda-2`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        1661288949,
        false,
        { itemScope: LazyItemScope, composer: Composer, i: Int ->
            if ((i and 0x00000051) != 0x00000010 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1661288949,
                        i,
                        -1,
                        "com.melmetro.storelistscreens.ComposableSingletons\$NearbyScreenKt.lambda-2.<anonymous> (NearbyScreen.kt:75)"
                    )
                }
                NoNearbyStoreText(composer, 0)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Lazy-list item content, whose receiver is named stickyHeaderScope, that shows
     * InlineVideoPlayer with null as its first argument.
     */
    @JvmField
    var `lambda-3`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        1218948782,
        false,
        { stickyHeaderScope: LazyItemScope, composer: Composer, i: Int ->
            if ((i and 0x00000051) != 0x00000010 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1218948782,
                        i,
                        -1,
                        "com.melmetro.storelistscreens.ComposableSingletons\$NearbyScreenKt.lambda-3.<anonymous> (NearbyScreen.kt:102)"
                    )
                }
                InlineVideoPlayer(null, composer, 0, 1)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function3<LazyItemScope, Composer, Int, Unit>
}
