/*
 * Renders the branded Lookbook subtitle with its title hidden, as composable content bound to one
 * LookbookScreenState. When Compose lets this call skip, it jumps to the group end; otherwise it
 * draws the subtitle, wrapped in trace start and end events only while tracing is active.
 */
package com.melmetro.compose.lookbook

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Content of the branded Lookbook subtitle preview.
 */
private class BrandLookbookSubtitlePreviewContent(
    private val state: LookbookScreenState,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {

        if ((changed and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    815397399,
                    changed,
                    -1,
                    "com.melmetro.compose.lookbook.BrandLookbookSubtitlePreview.<anonymous>.<anonymous> (BrandedLookbookV2.kt:518)",
                )
            }
            showBrandLookbookSubtitle(
                showTitle = false,
                state = state,
            )
            // Both trace calls use the same check, so start and end events stay paired.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }

    }
}
