package com.melmetro.invitefriends

import androidx.compose.runtime.MutableState
import com.melmetro.compose.common.ButtonState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CopyPromoCodeButtonClick(
    private val onClick: (() -> Unit)?,
    private val scope: CoroutineScope,
    private val buttonState: MutableState<ButtonState>,
) : () -> Unit {
    private var resetJob: Job? = null

    override fun invoke() {
        onClick?.invoke()
        // Set after the caller's action runs; a null onClick still switches the button to pressed.
        buttonState.value = ButtonState.PRESSED

        // Return the button to idle after three seconds
        resetJob?.cancel()
        resetJob = scope.launch {
            // Each click cancels the previous reset, so only the latest click's reset returns the
            // button to idle.
            delay(3000L)
            buttonState.value = ButtonState.IDLE
        }
    }
}
