package com.belritra.datacapture.barcode

internal class ViewProviderLambda(
    private val owner: OverlayContainer,
) : () -> Any? {
    override fun invoke(): Any? {
        // Returns whatever enqueue returns; the view itself is only created when the queued lambda
        // runs with a context.
        return OverlayContainer.getQueue(owner).enqueue(ContextViewLambda(owner))
    }
}
