/*
 * Suspend block that opens the modal sheet by calling show on its state. It ignores its scope
 * argument and must run inside a coroutine.
 */
package com.melmetro.receipts.reportproblem

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope

internal class ShowBottomSheetCoroutine(
    private val sheetState: ModalBottomSheetState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        sheetState.show()
    }
}
