/*
 * Holds the state of the quantity-awarding intro dialog: whether to close it, whether to show the
 * circle view, and the view coordinates.
 */
package com.melmetro.storedetails.quantityawarding.ui

import androidx.compose.runtime.Immutable
import app.model.kickrate.ViewCoordinate
import java.util.ArrayList

@Immutable
data class IntroDialogState(
    val closeDialog: Boolean = false,
    val showCircleView: Boolean = false,
    val coordinates: ArrayList<ViewCoordinate> = arrayListOf()
)
