/*
 * Draws one pending tracked-invite card with 16 dp padding and a sample name, as the content that
 * lambda2 places inside a Surface.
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

internal object ComposableSingletonsTrackedInviteKt1 : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(composer: Composer, changed: Int) {
        // The body runs unless the low bits of changed (masked with 0xb) equal exactly 2 and the
        // composer reports skipping. In that case skipToGroupEnd keeps the earlier output instead
        // of calling the card again.
        if ((changed and 0xb) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1683513476,
                    changed,
                    -1,
                    "com.melmetro.compose_experimental.invitefriends.ComposableSingletons\$TrackedInviteKt.lambda-1.<anonymous> (TrackedInvite.kt:231)"
                )
            }
            // The same sample name fills both string slots, and "3 days left" is a literal rather
            // than a value computed by timeRemaining. Null fills the fifth argument, and the
            // integers after composer are passed on as given.
            TrackedInvitePending(
                Modifier.padding(16.dp),
                "Mallory",
                "Mallory",
                "3 days left",
                null,
                composer,
                3510,
                16
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
