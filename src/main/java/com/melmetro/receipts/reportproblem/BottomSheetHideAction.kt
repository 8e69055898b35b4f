/*
 * Zero-argument callback that hides the modal sheet by launching HideBottomSheetCoroutine in the
 * stored scope. invoke returns at once, before the sheet has finished hiding.
 */
package com.melmetro.receipts.reportproblem

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BottomSheetHideAction(
    private val coroutineScope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) : Function0<Unit> {
    override fun invoke() {
        coroutineScope.launch(block = HideBottomSheetCoroutine(sheetState))
    }
}
