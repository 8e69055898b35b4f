/*
 * Wraps lambda5 in a Surface without passing a color, and is exposed as lambda6.
 */
package com.melmetro.compose_experimental.invitefriends

import androidx.compose.material3.Surface
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsTrackedInviteKt6 : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(composer: Composer, changed: Int) {
        // Work happens only if the masked change bits differ from 2 or the composer is not
        // skipping; otherwise the group is skipped.
        if ((changed and 0xb) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1768636069,
                    changed,
                    -1,
                    "com.melmetro.compose_experimental.invitefriends.ComposableSingletons\$TrackedInviteKt.lambda-6.<anonymous> (TrackedInvite.kt:260)"
                )
            }
            // No color argument is given here, unlike lambda2 and lambda4, and the trailing
            // integers differ from theirs as well.
            Surface(
                content = ComposableSingletonsTrackedInviteKt.lambda5,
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
