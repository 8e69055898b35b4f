/*
 * Group action that either shows move-away guidance with the message (empty when null) or hides
 * the overlay's message view. It then invokes the callback in both cases, and it does not use the
 * group it is passed.
 */
package com.belritra.datacapture.barcode

import android.view.ViewGroup

internal class UserGuidanceAction(
    private val moveAway: Boolean,
    private val overlay: OverlayContainer,
    private val message: String?,
    private val callback: () -> Unit
) : (ViewGroup) -> Unit {
    override fun invoke(group: ViewGroup) {
        if (moveAway) {
            overlay.messageView?.showGuidance(P0.MoveAway, message.orEmpty())
        } else {
            overlay.messageView?.hide()
        }
        callback.invoke()
    }
}
