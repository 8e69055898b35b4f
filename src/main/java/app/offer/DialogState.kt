/*
 * Immutable dialog state with a visibility flag and optional yes and no callbacks.
 */
package app.offer

import javax.annotation.concurrent.Immutable

@Immutable
data class DialogState(
    val show: Boolean = false,
    val onYes: (() -> Unit)?,
    val onNo: (() -> Unit)?,
)
