package com.melmetro.compose.modifiers

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Keeps [value] of room on every side of the element, so neighbours never touch it.
 */
fun Modifier.spacing(value: Dp): Modifier = padding(value)
