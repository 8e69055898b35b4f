/*
 * Draws a logo by stacking a blue-tinted circle drawable and a yellow-tinted sun drawable in one
 * Box.
 */
package com.melmetro.receipts

import androidx.compose.foundation.layout.Box
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.melmetro.compose.theme.newBlue6

@Composable
fun WalmartLogo() {
    // Each child's Modifier.align(Alignment.Center) overrides this TopStart default, so both
    // layers share one centre.
    Box(contentAlignment = Alignment.TopStart) {
        Icon(
            painter = painterResource(R.drawable.example_walmart_circle),
            contentDescription = null,
            modifier = Modifier.align(Alignment.Center),
            tint = MaterialTheme.colors.newBlue6
        )
        // Drawn second, the sun paints over the circle; null content descriptions mark both icons
        // as decorative for accessibility services.
        Icon(
            painter = painterResource(R.drawable.example_walmart_sun),
            contentDescription = null,
            modifier = Modifier.align(Alignment.Center),
            tint = Color.Yellow
        )
    }
}
