/*
 * Function object that, when invoked, sets the shared visibility state to true.
 */
package com.melmetro.receipts.details

import androidx.compose.runtime.MutableState

internal class DismissConfirmDialogAction(private val visible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        visible.value = true
    }
}
