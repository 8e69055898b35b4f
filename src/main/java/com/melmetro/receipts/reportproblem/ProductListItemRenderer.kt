/*
 * Renders one row of a lazy product list. It takes the reward at the given index and marks it
 * selected when its id is in the screen state's userSpecifiedAdIdList. It then draws a padded
 * product row whose click passes that id to onToggleAd. Change bits for the scope and the index
 * decide whether recomposition can be skipped.
 */
package com.melmetro.receipts.reportproblem

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dorlavel.ReceiptReward

class ProductListItemRenderer(
    private val items: List<ReceiptReward>,
    private val state: ReceiptsReportProblemScreenState,
    private val onToggleAd: (String) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        // Bits 14 are zero when the caller did not know whether the scope changed, so the composer
        // is asked: 4 records changed, 2 records unchanged.
        if ((changed and 14) == 0) {
            if (composer.changed(lazyItemScope)) {
                dirty = dirty or 4
            } else {
                dirty = dirty or 2
            }
        }
        // Bits 112 do the same for the index: 32 records a new index, 16 records the same one.
        if ((changed and 112) == 0) {
            if (composer.changed(index)) {
                dirty = dirty or 32
            } else {
                dirty = dirty or 16
            }
        }
        // Skips only when the masked bits read 146 (2 + 16 + 128). For example, the same scope and
        // index with 128 already in changed can skip, while a new index gives 162 and the row is
        // redrawn.
        if ((dirty and 731) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)")
        }
        val receiptReward = items[index]
        val contains = state.userSpecifiedAdIdList.contains(receiptReward.id)
        ReceiptsReportProblemProductRow(Modifier.padding(start = 16.dp, end = 16.dp), receiptReward, contains, ProductRowClickHandler(onToggleAd, receiptReward))
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
