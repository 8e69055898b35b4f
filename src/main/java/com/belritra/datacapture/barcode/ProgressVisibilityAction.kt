/*
 * Queue task that passes the show flag and text on to the container's toggleProgress, then runs
 * onFinished; the ViewGroup argument is ignored.
 */
package com.belritra.datacapture.barcode

import android.view.ViewGroup

internal class ProgressVisibilityAction(
    private val container: OverlayContainer,
    private val show: Boolean,
    private val text: String,
    private val onFinished: () -> Unit
) : (ViewGroup) -> Unit {

    override fun invoke(it: ViewGroup) {
        container.toggleProgress(show, text)
        onFinished.invoke()
    }

}
