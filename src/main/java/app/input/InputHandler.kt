/*
 * Contract for reporting which InputMode values a handler supports, and its default.
 */
package app.input

import androidx.compose.ui.ExperimentalComposeUiApi

interface InputHandler {
    @ExperimentalComposeUiApi
    fun supports(inputMode: InputMode): Boolean
    fun defaultMode(): InputMode
}
