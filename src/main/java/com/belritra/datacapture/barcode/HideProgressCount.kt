package com.belritra.datacapture.barcode

/** Runs once the progress count view is removed: the container forgets it. */
internal class HideProgressCount(private val container: ProgressCountContainer) : () -> Unit {
    override fun invoke() = container.clear()
}
