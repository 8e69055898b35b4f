/*
 * Layout callback object that takes each measured node's width in pixels, converts it to a float
 * and passes it to the given width listener.
 */
package com.melmetro.receipts.details

import androidx.compose.ui.layout.LayoutCoordinates

internal class ReportWidthAction(private val onWidth: (Float) -> Unit) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        reportWidth(coordinates)
    }

    private fun reportWidth(coordinates: LayoutCoordinates) {
        // Reports the node's measured width in pixels.
        onWidth(coordinates.size.width.toFloat())
    }
}
