package com.melmetro.receipts.details

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.s_2
import c3.f_2

/**
 * Hands the measured width of the laid-out node to onWidth as a Float.
 */
internal class ReportWidthAction(private val onWidth: (Float) -> Unit) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        reportWidth(coordinates)
    }

    private fun reportWidth(coordinates: LayoutCoordinates) {
        // Passes the coordinates through s_2.e and then f_2.r before reporting the result.
        onWidth(f_2.r(s_2.e(coordinates)))
    }
}
