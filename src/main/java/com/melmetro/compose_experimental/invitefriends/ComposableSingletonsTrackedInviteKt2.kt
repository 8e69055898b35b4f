/*
 * Wraps lambda1 in a Surface colored by Color.Companion.i(), and is exposed as lambda2.
 */
package com.melmetro.compose_experimental.invitefriends

import androidx.compose.material3.Surface
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsTrackedInviteKt2 : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(composer: Composer, changed: Int) {
        // Skips to the group end only when the masked change bits read 2 and the composer is
        // skipping; any other combination draws the Surface again.
        if ((changed and 0xb) != 2 || !composer.skipping) {
            // The trace start and end calls sit under the same isTraceInProgress check, so they
            // stay paired. The key and label have an effect only while a trace is being recorded.
            if (isTraceInProgress()) {
                traceEventStart(
                    -1851770263,
                    changed,
                    -1,
                    "com.melmetro.compose_experimental.invitefriends.ComposableSingletons\$TrackedInviteKt.lambda-2.<anonymous> (TrackedInvite.kt:230)"
                )
            }
            // lambda1 is fetched from the holder object each time invoke runs, not copied in at
            // construction, so this Surface shows whatever that field holds.
            Surface(
                color = Color.Companion.i(),
                content = ComposableSingletonsTrackedInviteKt.lambda1,
                composer = composer,
                i = 12583296,
                i1 = 123
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
