/*
 * Builds the overlay's progress view with the hint as its message through
 * overlay.queue.createView, and returns that call's result, which may be null.
 */
package com.belritra.datacapture.barcode

import android.view.View

internal class ToggleProgressAction(
    private val overlay: OverlayContainer,
    private val hint: String
) : () -> View? {
    override fun invoke(): View? = overlay.queue.createView { context ->
        overlay.createProgressView(context).apply {
            setMessage(hint)
        }
    }
}
