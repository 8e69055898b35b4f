package com.melmetro.invitefriends

import androidx.compose.runtime.MutableState
import com.melmetro.compose.common.ButtonState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CopyPromoCodeButtonClick(
    private val onClick: (() -> Unit)?,
    private val scope: CoroutineScope,
    private val buttonState: MutableState<ButtonState>,
) : () -> Unit {
    override fun invoke() {
        onClick?.invoke()
        // Set after the caller's action runs; a null onClick still switches the button to pressed.
        buttonState.value = ButtonState.PRESSED

        // Return the button to idle after three seconds
        scope.launch {
            // Each click starts its own reset, so an earlier click's reset can return the button
            // to idle early.
            delay(3000L)
            buttonState.value = ButtonState.IDLE
        }
    }
}
