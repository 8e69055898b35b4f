/*
 * Draws a section title inside a lazy list using the theme's sectionHeader text style. The item
 * scope is not used.
 */
package com.melmetro.receipts.reportproblem

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.melmetro.compose.theme.sectionHeader

internal class ProductTitleRenderer(
    private val title: String,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // Recomposes unless the bits of changed under mask 81 equal 16 while the composer can
        // skip. For example, changed 16 while skipping keeps the previous Text, and changed 0
        // gives 0 under the mask and draws the title again.
        if (((changed and 81) != 16 || !composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(546630483, changed, -1, "com.melmetro.receipts.reportproblem.ProductsList.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ReceiptsReportProblem.kt:138)")
            }
            Text(title, style = MaterialTheme.typography.sectionHeader)
            if (isTraceInProgress()) {
                traceEventEnd()
                return
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
