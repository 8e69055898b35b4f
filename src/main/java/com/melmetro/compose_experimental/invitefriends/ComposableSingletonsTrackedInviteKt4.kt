/*
 * Wraps lambda3 in a Surface with the color from Color.Companion.i(), and is exposed as lambda4,
 * in the same shape as lambda2.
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

internal object ComposableSingletonsTrackedInviteKt4 : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(composer: Composer, changed: Int) {
        // This is the usual skip test: with bits 2 set under the 0xb mask and a skipping composer,
        // the previous Surface is kept.
        if ((changed and 0xb) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    759896757,
                    changed,
                    -1,
                    "com.melmetro.compose_experimental.invitefriends.ComposableSingletons\$TrackedInviteKt.lambda-4.<anonymous> (TrackedInvite.kt:245)"
                )
            }
            // The color, content and trailing integers match lambda2's Surface exactly, so the two
            // previews differ only in the card drawn inside.
            Surface(
                color = Color.Companion.i(),
                content = ComposableSingletonsTrackedInviteKt.lambda3,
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
