/*
 * Draws one completed tracked-invite card with 16 dp padding, a sample name in both name slots and
 * the number 250, as the content lambda4 wraps in a Surface.
 */
package com.melmetro.compose_experimental.invitefriends

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsTrackedInviteKt3 : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(composer: Composer, changed: Int) {
        // When the masked bits equal 2 and the composer is skipping, nothing inside runs and
        // skipToGroupEnd jumps past the whole group.
        if ((changed and 0xb) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1315457030,
                    changed,
                    -1,
                    "com.melmetro.compose_experimental.invitefriends.ComposableSingletons\$TrackedInviteKt.lambda-3.<anonymous> (TrackedInvite.kt:246)"
                )
            }
            // This call has no null argument and ends with 0, where the pending card passes null
            // and ends with 16. The integers following composer are handed on unchanged.
            TrackedInviteComplete(
                Modifier.padding(16.dp),
                "Alexandria",
                "Alexandria",
                250,
                composer,
                3510,
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
