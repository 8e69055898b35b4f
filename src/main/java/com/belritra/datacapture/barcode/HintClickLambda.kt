/*
 * Either shows move-closer guidance on the owner's message view or hides that view, then calls
 * onDone, even when the message view is null.
 */
package com.belritra.datacapture.barcode

import android.view.ViewGroup

internal class HintClickLambda(
    private val moveCloser: Boolean,
    private val owner: OverlayContainer,
    private val hintText: String?,
    private val onDone: () -> Unit,
) : (ViewGroup) -> Unit {
    override fun invoke(it: ViewGroup) {
        if (moveCloser) {
            // A null hint text is passed on as an empty string.
            owner.messageView?.showGuidance(P0.MoveCloser, hintText ?: "")
        } else {
            owner.messageView?.hide()
        }
        onDone()
    }
}
