/*
 * The action posted by setHintText: when run, it sets the right button's label text if that button
 * exists, then signals completion.
 */
package com.belritra.datacapture.barcode

import android.view.ViewGroup

internal class SetTextBridgeAction(
    private val manager: OverlayViewManager,
    private val text: String,
    private val onFinished: () -> Unit
) : (ViewGroup) -> Unit {

    override fun invoke(container: ViewGroup) {
        manager.getRightButton()?.setLabelText(text)
        onFinished()
    }
}
