package com.melmetro.receipts.details

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.ui.unit.Dp

/**
 * Transition spec for `animateDp`: a spring with default damping and
 * stiffness and [Dp]'s visibility threshold.
 */
internal object ReceiptsDetailsDpSpec {
    /**
     * A new spec instance is created on every call.
     */
    fun createDpSpec(): SpringSpec<Dp> =
        spring(
            visibilityThreshold = Dp.VisibilityThreshold
        )
}
