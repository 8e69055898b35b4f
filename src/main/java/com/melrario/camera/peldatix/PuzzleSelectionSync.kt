package com.melrario.camera.peldatix

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import selection.PuzzleSelectionHolder
import selection.PuzzleSelectionState

/** Passes the add-row flag of the selection state to the view model. */
internal fun PuzzleImageViewerActivity.syncPuzzleSelection(selection: PuzzleSelectionHolder) {
    lifecycleScope.launch {
        // Throws ClassCastException if the holder is not a PuzzleSelectionState.
        val addRowFlag = (selection as PuzzleSelectionState).horizontalScrollingEnabled
        viewModel.toggleAddRowFlag(addRowFlag)
    }
}
