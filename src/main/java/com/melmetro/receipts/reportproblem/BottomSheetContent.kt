/*
 * Draws the app bar of the report-problem bottom sheet as a composable lambda. It reads the screen
 * state and passes three things to showAppBar: the number of selected categories, the back
 * callback, and a hide action that dismisses the sheet in the given coroutine scope.
 */
package com.melmetro.receipts.reportproblem

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope

internal class BottomSheetContent(
    private val onBack: () -> Unit,
    private val screenState: State<ReceiptsReportProblemScreenState>,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : Function2<Composer, Int, Unit> {
    @Composable
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // The body runs unless the bits of changed under mask 11 equal 2 while the composer can
        // skip. For example, changed 2 while skipping jumps to the group end and keeps the last
        // output, but changed 4 gives 0 under the mask and draws again.
        if (((changed and 11) != 2 || !composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(-731804671, changed, -1, "com.melmetro.receipts.reportproblem.ReceiptsReportProblem.<anonymous>.<anonymous> (ReceiptsReportProblem.kt:74)")
            }
            showAppBar(readCategoriesUntyped(screenState).selectedCategories.size, onBack, BottomSheetHideAction(scope, state))
            if (isTraceInProgress()) {
                traceEventEnd()
                return
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
