package com.belritra.datacapture.barcode

/** Builds the progress count view in the container's group; null when no group is set. */
internal class ShowProgressCount(private val container: ProgressCountContainer) : () -> ProgressCountView? {
    override fun invoke(): ProgressCountView? =
        container.screenGlobals.createView { context -> container.createProgressCountView(context) }
}
