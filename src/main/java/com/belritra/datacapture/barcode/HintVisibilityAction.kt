/*
 * Queue task that shows the hint with its text or hides it, then runs the completion callback; the
 * ViewGroup argument is ignored.
 */
package com.belritra.datacapture.barcode

import android.view.ViewGroup

internal class HintVisibilityAction(
    private val show: Boolean,
    private val container: OverlayContainer,
    private val text: String,
    private val onFinished: () -> Unit
) : (ViewGroup) -> Unit {

    override fun invoke(it: ViewGroup) {
        if (show) {
            container.showHint(text)
        } else {
            container.hideHint()
        }
        onFinished.invoke()
    }

}
