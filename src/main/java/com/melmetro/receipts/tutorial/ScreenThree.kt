/*
 * Plays a looping receipt-scanning animation on two phone images above two lines of explanation
 * text. Seven remembered flags drive it. A LaunchedEffect coroutine flips them on a fixed
 * schedule. Two flags feed animated flash alphas, and the rest gate AnimatedVisibility overlays
 * stacked in two Box layers. The left phone uses steps three, five and six, and the right phone
 * uses steps four and seven. With animate false every flag is cleared, leaving plain phone
 * backgrounds and text.
 */
package com.melmetro.receipts.tutorial

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.receipts.R
import kotlinx.coroutines.delay

@Composable
fun ReceiptsTutorialScreenThree(animate: Boolean = false) {

    // Base time unit in milliseconds for both the flash fades and every delay in the schedule. It
    // stays Long for delay() and is converted to Int for tween.
    val StateTransition = 500L

    // These flags survive recomposition through remember and are written only by the effect below.
    // Each reaches the UI through a flash alpha or an AnimatedVisibility.
    var isStepOneVisible by remember { mutableStateOf(false) }
    var isStepTwoVisible by remember { mutableStateOf(false) }
    var isStepThreeVisible by remember { mutableStateOf(false) }
    var isStepFourVisible by remember { mutableStateOf(false) }
    var isStepFiveVisible by remember { mutableStateOf(false) }
    var isStepSixVisible by remember { mutableStateOf(false) }
    var isStepSevenVisible by remember { mutableStateOf(false) }


    // Steps one and two fade a flash image's alpha linearly between 0 and 1 over 500 ms. A flag
    // held true for 500 ms therefore gives one full fade-in and then a fade-out.
    val firstFlashAlpha by animateFloatAsState(
        targetValue = if (isStepOneVisible) 1f else 0f,
        animationSpec = tween(durationMillis = StateTransition.toInt(), easing = LinearEasing)
    )

    val secondFlashAlpha by animateFloatAsState(
        targetValue = if (isStepTwoVisible) 1f else 0f,
        animationSpec = tween(durationMillis = StateTransition.toInt(), easing = LinearEasing)
    )

    // Keyed on animate, so changing it cancels the running coroutine, endless loop included, and
    // restarts this block with the new value.
    LaunchedEffect(animate) {
        if (animate) {
            // One pass takes 9500 ms. Flash one turns on at 1000 for 500 ms, the slanted receipt
            // at 2000, dim and X at 3000, flash two at 4500 for 500 ms, the good receipt at 5500,
            // the check at 6500, and the reset comes at 9500. The next pass waits 1000 ms again.
            while (true) {
                delay(StateTransition * 2)
                isStepOneVisible = true

                delay(StateTransition)
                isStepOneVisible = false
                delay(StateTransition)
                isStepThreeVisible = true
                delay(StateTransition * 2)
                isStepSixVisible = true
                isStepFiveVisible = true
                delay(StateTransition * 3)
                isStepTwoVisible = true
                delay(StateTransition)
                isStepTwoVisible = false

                delay(StateTransition)
                isStepFourVisible = true

                delay(StateTransition * 2)
                isStepSevenVisible = true

                // Holds the finished picture for 3000 ms before clearing. Step two is absent
                // because it was already cleared at 5000 ms.
                delay(StateTransition * 6)
                isStepThreeVisible = false
                isStepFourVisible = false
                isStepOneVisible = false
                isStepFiveVisible = false
                isStepSixVisible = false
                isStepSevenVisible = false
            }
        } else {
            // Flags clear at once, but the flash alphas still fade down over 500 ms and the
            // overlays run their exit transitions.
            isStepThreeVisible = false
            isStepFourVisible = false
            isStepOneVisible = false
            isStepTwoVisible = false
            isStepFiveVisible = false
            isStepSixVisible = false
            isStepSevenVisible = false
        }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Box children draw in order, so each later layer sits above earlier ones: background,
            // slanted receipt, flash, dim layer, then X.
            Box {
                // Background Image
                Image(
                    painter = painterResource(R.drawable.screen3_phone_back),
                    contentDescription = null,
                )


                // The fully qualified call resolves only to the top-level AnimatedVisibility, not
                // the RowScope extension the enclosing Row offers.
                androidx.compose.animation.AnimatedVisibility(
                    visible = isStepThreeVisible,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    // The content lambda's AnimatedVisibilityScope is passed on as this.
                    ComposableSingletonsScreenThreeKt.receiptSlantImage(this)
                }

                // Flash one peaks at 1500 ms and returns to 0 just as the slanted receipt beneath
                // it fades in at 2000 ms.
                Image(
                    painter = painterResource(R.drawable.screen3_phone_flash),
                    contentDescription = null,
                    alpha = firstFlashAlpha
                )

                // The dim layer appears together with the X at 3000 ms, drawn between the flash
                // and the X.
                androidx.compose.animation.AnimatedVisibility(
                    visible = isStepFiveVisible, enter = fadeIn(), exit = fadeOut()
                ) {
                    ComposableSingletonsScreenThreeKt.dimImage(this)
                }

                // Centers the X horizontally, 8 dp below the phone's top edge. align is available
                // because this Box is a child of the outer Box.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopCenter) // Centers horizontally at the top
                        .offset(y = (8).dp)
                ) {
                    // No exit is given, so hiding uses AnimatedVisibility's default exit.
                    androidx.compose.animation.AnimatedVisibility(
                        visible = isStepSixVisible, enter = fadeIn() + scaleIn()
                    ) {
                        ComposableSingletonsScreenThreeKt.xImage(this)
                    }
                }
            }

            Spacer(modifier = Modifier.width(32.dp))

            Box {
                // Background Image
                Image(
                    painter = painterResource(R.drawable.screen3_phone_back),
                    contentDescription = null,
                )


                // Flash two, drawn above this receipt, peaks at 5000 ms and is back to 0 when the
                // receipt fades in at 5500 ms.
                androidx.compose.animation.AnimatedVisibility(visible = isStepFourVisible, enter = fadeIn(), exit = fadeOut()) {
                    ComposableSingletonsScreenThreeKt.receiptGoodImage(this)
                }

                // Flash Animation
                Image(
                    painter = painterResource(R.drawable.screen3_phone_flash),
                    contentDescription = null,
                    alpha = secondFlashAlpha
                )

                // Same top-center 8 dp placement as the X, here for the check shown at 6500 ms.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .offset(y = (8).dp)
                ) {
                    androidx.compose.animation.AnimatedVisibility(
                        visible = isStepSevenVisible, enter = fadeIn() + scaleIn()
                    ) {
                        ComposableSingletonsScreenThreeKt.checkImage(this)
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(32.dp))

        // Both lines come from string resources and sit 32 dp below the phones.
        TextExplanation(
            firstText = stringResource(R.string.receipt_scan_instruction_screen_3_top_Line),
            secondText = stringResource(R.string.receipt_scan_instruction_screen_3_second_Line)
        )
    }
}

/**
 * Shows screenContent inside MelmetroTheme on two Pixel device ids and two dp/dpi specs.
 */
@Composable
@Preview(device = "id:pixel_6")
@Preview(device = "id:pixel_3a")
@Preview(device = "spec:width=360dp,height=800dp,dpi=394", name = "Galaxy S21")
@Preview(device = "spec:width=412dp,height=915dp,dpi=411", name = "Galaxy A32")
fun ReceiptsTutorialScreenThreePreview() {
    MelmetroTheme {
        ComposableSingletonsScreenThreeKt.screenContent()
    }
}
