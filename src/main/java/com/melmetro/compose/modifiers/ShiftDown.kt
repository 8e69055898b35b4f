/*
 * Extension that appends a ShiftDownModifier with the given Dp offset to the modifier chain.
 */
package com.melmetro.compose.modifiers

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@Suppress("NOTHING_TO_INLINE")
inline fun Modifier.shiftDown(value: Dp) = then(ShiftDownModifier(value))
