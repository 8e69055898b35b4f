/*
 * Each call sets the held Compose state to true, so repeated calls leave it true.
 */
package com.melmetro.app.store.storerefactor

import androidx.compose.runtime.MutableState

internal class ToggleSearchVisibleAction(
    private val state: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        state.value = true
    }
}
