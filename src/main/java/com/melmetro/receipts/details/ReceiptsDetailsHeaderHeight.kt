/*
 * Builds a size callback that stores only the reported height into the state.
 */
package com.melmetro.receipts.details

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

internal fun receiptsDetailsHeaderHeight(state: MutableState<Int>): (IntSize) -> Unit = { size ->
    state.value = size.height
}
