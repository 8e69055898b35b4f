/*
 * Supplies a view by handing the owner's queue a factory for the owner's message view.
 */
package com.belritra.datacapture.barcode

import android.view.View

internal class ViewProviderLambda(
    private val owner: OverlayContainer,
) : () -> View? {
    override fun invoke(): View? {
        return owner.queue.createView(ContextViewLambda(owner))
    }
}
