/*
 * Builds a callback that stores each reported float into the given state.
 */
package com.melmetro.receipts.details

import androidx.compose.runtime.MutableState

internal fun receiptsDetailsFooterPadding(state: MutableState<Float>): (Float) -> Unit = {
        value ->
    state.value = value
}
