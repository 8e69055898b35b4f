/*
 * Material shape set where medium components get 16dp rounded corners; small and large keep the
 * library defaults.
 */
package com.melmetro.compose.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

val Shapes = Shapes(
   medium = RoundedCornerShape(16.dp)
)
