/*
 * Makes the same TrackedInvites call as lambda5 with the same arguments, under its own key and
 * trace label, as the content lambda8 wraps in a Surface.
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

internal object ComposableSingletonsTrackedInviteKt7 : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(composer: Composer, changed: Int) {
        // Both the list call and its tracing are bypassed when the composer is skipping and the
        // 0xb-masked bits of changed read 2.
        if ((changed and 0xb) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    940790467,
                    changed,
                    -1,
                    "com.melmetro.compose_experimental.invitefriends.ComposableSingletons\$TrackedInviteKt.lambda-7.<anonymous> (TrackedInvite.kt:274)"
                )
            }
            // Padding, sample users, the null slot and the trailing integers are all identical to
            // lambda5, so changing one of these calls without the other makes the two diverge.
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
