package com.melmetro.receipts

import androidx.compose.foundation.layout.Box
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import m3.painterResource
import com.melmetro.compose.theme.getNewBlue6

@Composable
fun WalmartLogo() {
    Box(contentAlignment = Alignment.C()) {
        // Both icons have a null contentDescription, so accessibility services skip this logo.
        Icon(
            painter = painterResource(R.drawable.example_walmart_circle),
            contentDescription = null,
            modifier = Modifier.align(Alignment.i()),
            tint = MaterialTheme.colors.getNewBlue6()
        )
        // Box draws children in order, so the sun is declared after the circle to sit on top of
        // it; swapping the two Icons would hide the sun.
        Icon(
            painter = painterResource(R.drawable.example_walmart_sun),
            contentDescription = null,
            modifier = Modifier.align(Alignment.i()),
            tint = Color.y()
        )
    }
}
