/*
 * Draws a segmented onboarding progress bar. Each step gets one equal-width segment inside an
 * 8dp-high rounded container, and every step up to and including the current one is filled with
 * the active color. A preview shows the defaults inside the app theme.
 */
package com.melmetro.compose.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.gray2
import com.melmetro.compose.theme.lightBlue

@Composable
fun OnboardingStepper(
    modifier: Modifier = Modifier,
    currentStep: Int = 0,
    totalSteps: Int = 4,
    activeColor: Color = MaterialTheme.colors.lightBlue,
    inactiveColor: Color = MaterialTheme.colors.gray2
) {
    // The circle shape rounds only the outer ends of the whole bar, so the inner segment edges
    // stay square.
    Surface(
        modifier = modifier.height(8.dp),
        shape = CircleShape,
        color = Color.Transparent,
    ) {
        Row(
            modifier = Modifier.background(Color.Transparent),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The comparison includes the current step, so with currentStep 1 and totalSteps 4,
            // segments 0 and 1 are active and 2 and 3 are inactive. A totalSteps of 0 draws no
            // segments.
            repeat(totalSteps) { step ->
                val color = if (step <= currentStep) activeColor else inactiveColor
                // Equal weights split the width left over after the 4dp gaps evenly among the
                // segments.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f)
                        .background(color)
                )
            }
        }
    }
}

@Preview(name = "OnboardingStepper (380w)", widthDp = 380)
@Composable
private fun OnboardingProgressBarPreview() {
    MelmetroTheme {
        OnboardingStepper()
    }
}
