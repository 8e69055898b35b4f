/*
 * Draws the tracked-invites list for SampleData.sampleUsers with 16 dp padding, as the content
 * lambda6 wraps in a Surface.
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
import sampledata.SampleData

internal object ComposableSingletonsTrackedInviteKt5 : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(composer: Composer, changed: Int) {
        // Redraws unless the masked change bits are 2 and the composer is skipping. In that case
        // the list call is bypassed entirely.
        if ((changed and 0xb) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1705716480,
                    changed,
                    -1,
                    "com.melmetro.compose_experimental.invitefriends.ComposableSingletons\$TrackedInviteKt.lambda-5.<anonymous> (TrackedInvite.kt:261)"
                )
            }
            // The whole sampleUsers collection is handed over as one value, and null fills the
            // slot after it. The integers after composer are passed through as given.
            TrackedInvites(
                Modifier.padding(16.dp),
                SampleData.sampleUsers,
                null,
                composer,
                70,
                4
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
