/*
 * Wraps lambda7 in an uncolored Surface and is exposed as lambda8, in the same shape as lambda6.
 */
package com.melmetro.compose_experimental.invitefriends

import androidx.compose.material3.Surface
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsTrackedInviteKt8 : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(composer: Composer, changed: Int) {
        // Only a skipping composer combined with change bits equal to 2 under the mask leads to
        // skipToGroupEnd.
        if ((changed and 0xb) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    120175720,
                    changed,
                    -1,
                    "com.melmetro.compose_experimental.invitefriends.ComposableSingletons\$TrackedInviteKt.lambda-8.<anonymous> (TrackedInvite.kt:273)"
                )
            }
            // Same arguments as lambda6's Surface; only the content field read from the holder
            // differs.
            Surface(
                content = ComposableSingletonsTrackedInviteKt.lambda7,
                composer = composer,
                i = 12582912,
                i1 = 127
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
