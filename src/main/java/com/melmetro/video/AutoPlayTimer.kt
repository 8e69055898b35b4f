/*
 * Immutable autoplay progress value, marked stable for Compose recomposition.
 */
package com.melmetro.video

import androidx.compose.runtime.Immutable

@Immutable
data class AutoPlayTimer(val progress: Float)
