/*
 * Layout modifier that places its content lower by a fixed Dp offset while reporting a height
 * shortened by that same offset, so the layout bounds do not grow.
 */
package com.melmetro.compose.modifiers

import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

class ShiftDownModifier(val value: Dp) : LayoutModifier {
  override fun MeasureScope.measure(
    measurable: Measurable,
    constraints: Constraints,
  ): MeasureResult {
    val shiftDownPx = value.roundToPx()
    val placeable = measurable.measure(constraints)

    // For example, 100px tall content with an 8px shift reports a 92px height and is drawn from y
    // 8 to 108, extending past the bounds by the shift.
    return layout(placeable.width, placeable.height - shiftDownPx) {
      placeable.place(0, shiftDownPx)
    }
  }
}
