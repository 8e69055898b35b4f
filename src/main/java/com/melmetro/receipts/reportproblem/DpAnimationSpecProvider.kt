/*
 * Supplies the animation spec for a Dp value animated over a Boolean transition. For any segment
 * it returns a spring whose visibility threshold is Dp.VisibilityThreshold, so the animation
 * counts as settled once it is within that distance of its target.
 */
package com.melmetro.receipts.reportproblem

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.Dp

class DpAnimationSpecProvider : Function3<Transition.Segment<Boolean>, Composer, Int, FiniteAnimationSpec<Dp>> {
    @Composable
    override fun invoke(segment: Transition.Segment<Boolean>, composer: Composer, changed: Int): FiniteAnimationSpec<Dp> {
        // The replaceable group opened here must be closed by endReplaceableGroup before
        // returning, so that the spring call sits inside exactly one group.
        composer.startReplaceableGroup(-575880366)
        if (isTraceInProgress()) {
            traceEventStart(-575880366, changed, -1, "androidx.compose.animation.core.animateDp.<anonymous> (Transition.kt:964)")
        }
        // The segment is never read, so every state change animates with the same spring.
        val spec = spring(visibilityThreshold = Dp.VisibilityThreshold)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        composer.endReplaceableGroup()
        return spec
    }

    /**
     * Holds no state, so one shared instance serves all callers.
     */
    companion object {
        @JvmField
        val INSTANCE = DpAnimationSpecProvider()
    }
}
