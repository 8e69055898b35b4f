/*
 * Shows the first page of a receipt-scanning tutorial in Compose: a layered phone image sits
 * between two columns of animated slots, with two instruction lines below. A coroutine keyed on
 * the visible flag reveals the six slots one by one, 250 ms apart, and hides them all at once when
 * the flag turns false. The previews render the screen inside MelmetroTheme on several device
 * sizes.
 */
package com.melmetro.receipts.tutorial

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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

/**
 * Box draws its children in order, so the top phone layer is painted over the receipt. All three
 * images share a centre. A null contentDescription marks them as decorative.
 */
@Composable
private fun Phone() {
    Box(modifier = Modifier,
        contentAlignment = Alignment.Center) {
        Image(
            painter = painterResource(id = R.drawable.phone_large_bottom),
            contentDescription = null)
        Image(
            painter = painterResource(id = R.drawable.screen1_receipt),
            contentDescription = null)
        Image(
            painter = painterResource(id = R.drawable.phone_large_top),
            contentDescription = null)
    }
}
/**
 * Because visible defaults to false, a caller that omits it gets a screen whose slots stay hidden.
 */
@Composable
fun ReceiptsTutorialScreenOne(visible: Boolean = false) {
    // remember keeps each flag across recompositions. Every flag starts false, so all slots begin
    // hidden.
    var showFirst by remember {
        mutableStateOf(false)
    }
    var showSecond by remember {
        mutableStateOf(false)
    }
    var showThird by remember {
        mutableStateOf(false)
    }

    var showFourth by remember {
        mutableStateOf(false)
    }

    var showFifth by remember {
        mutableStateOf(false)
    }

    var showSixth by remember {
        mutableStateOf(false)
    }
    val stepDelayMillis = 250L
    // The effect restarts whenever visible changes and cancels the coroutine already running. If
    // visible turns false partway through, the pending delay is cancelled and the else branch
    // clears every flag.
    LaunchedEffect(visible) {
        // Reveal the hints one after another while the screen is visible
        if(visible){
            // The reveal order is first, fourth, second, fifth, third, sixth, which alternates
            // between the left and right columns from top to bottom. For example, the sixth slot
            // appears after 6 × 250 = 1500 ms.
            delay(stepDelayMillis)
            showFirst = true
            delay(stepDelayMillis)
            showFourth = true

            delay(stepDelayMillis)
            showSecond = true

            delay(stepDelayMillis)
            showFifth = true
            delay(stepDelayMillis)
            showThird = true
            delay(stepDelayMillis)
            showSixth = true

        }else {
            // The flags are cleared without any delay, so the next time visible becomes true the
            // sequence replays from a fully hidden state.
            showFirst = false
            showSecond = false
            showThird = false
            showFourth = false
            showFifth = false
            showSixth = false

        }
    }

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row {
            // Both side columns have weight 1f, so they split the width left over after Phone is
            // measured. End alignment pulls the left slots toward the phone.
            Column(modifier = Modifier
                .weight(1f)
                .padding(8.dp),
                horizontalAlignment = Alignment.End) {
                AnimatedVisibility(
                    visible = showFirst,
                    enter = fadeIn() + scaleIn()
                ) {
                }
                AnimatedVisibility(
                    visible = showSecond,
                    enter = fadeIn() + scaleIn()
                ) {
                }
                AnimatedVisibility(
                    visible = showThird,
                    enter = fadeIn() + scaleIn()
                ) {
                }
            }
            Phone()
            Column(modifier = Modifier
                .weight(1f)
                .padding(8.dp),
                horizontalAlignment = Alignment.Start) {
                // Start alignment mirrors the left column and keeps these slots next to the phone.
                AnimatedVisibility(
                    visible = showFourth,
                    enter = fadeIn() + scaleIn(),
                ) {
                }
                AnimatedVisibility(
                    visible = showFifth,
                    enter = fadeIn() + scaleIn(),
                ) {
                }
                AnimatedVisibility(
                    visible = showSixth,
                    enter = fadeIn() + scaleIn(),
                ) {
                }
            }
        }
        // This adds a fixed 32 dp gap between the phone row and the text.
        Spacer(modifier = Modifier.size(32.dp))
        // Both lines are read from string resources, so they follow the device locale.
        TextExplanation(
            firstText = stringResource(id = R.string.receipt_scan_instruction_screen_1_top_Line),
            secondText = stringResource(id = R.string.receipt_scan_instruction_screen_1_second_line)
        )
    }
}


@Preview(device = "id:pixel_6")
@Preview(device = "id:pixel_3a")
@Preview(device = "spec:width=360dp,height=800dp,dpi=394", name = "Galaxy S21")
@Preview(device = "spec:width=412dp,height=915dp,dpi=411", name = "Galaxy A32")
@Composable
fun ReceiptsTutorialScreenOnePreview() {
    MelmetroTheme {
        // The preview passes true so that the reveal path is the one exercised, not the hidden
        // default.
        ReceiptsTutorialScreenOne(visible = true)
    }
}
