/*
 * Shows the second receipt-scanning tutorial step: a phone picture with a receipt image that
 * slides up and down behind its top layer, a flash overlay that fades in and out, and two lines of
 * explanation text below. Two boolean states drive `animateFloatAsState` values, and a
 * `LaunchedEffect` flips those booleans on a timed schedule only while `looping` is true. The
 * animated floats feed the receipt's vertical offset and the flash image's alpha.
 */
package com.melmetro.receipts.tutorial

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.animation.core.animateFloatAsState
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.receipts.R
import kotlinx.coroutines.delay

@Composable
fun ReceiptsTutorialScreenTwo(
    looping: Boolean = false
) {
    // Flipping these booleans only sets animation targets; the composables below read the animated
    // floats, not these flags.
    var flashOn: Boolean by remember { mutableStateOf(false) }
    var slideOn: Boolean by remember { mutableStateOf(false) }
    // Each change of flashOn starts a 500 ms fade, as long as the loop's step, so the flash just
    // reaches full or zero opacity before the next toggle.
    val flashAlpha: Float by animateFloatAsState(
        targetValue = flashOn.let { on ->
            if (on) 1.0f else 0.0f
        },
        animationSpec = tween(
            durationMillis = 500,
            easing = FastOutSlowInEasing,
        ),
    )
    // Moves from 0 to -92 in 600 ms, inside the 1000 ms the loop waits after each slide.
    val slideY: Float by animateFloatAsState(
        targetValue = slideOn.let { on ->
            if (on) -92F else 0F
        },
        animationSpec = tween(
            durationMillis = 600,
            easing = LinearEasing,
        ),
    )
    // Keyed on looping, so changing it cancels the running coroutine and starts a new one; the
    // endless loop below stops only on that cancellation or when the composable leaves
    // composition.
    LaunchedEffect(key1 = looping) {
        // When not looping, both targets go back to false, so any raised receipt or visible flash
        // animates back to rest and the frame stays still.
        if (looping.not()) {
            flashOn = false
            slideOn = false
            return@LaunchedEffect
        }
        val delayDuration = 500L
        delay(delayDuration)
        flashOn = true
        delay(delayDuration)
        flashOn = false
        delay(delayDuration)
        // One pass takes 4000 ms: slide up, wait 1000, flash 500 on and 500 off, slide down, wait
        // 1000, flash again.
        while (true) {
            slideOn = true
            delay(delayDuration * 2)
            flashOn = true
            delay(delayDuration)
            flashOn = false
            delay(delayDuration)
            slideOn = false
            delay(delayDuration)
            delay(delayDuration)
            flashOn = true
            delay(delayDuration)
            flashOn = false
            delay(delayDuration)
        }
    }
    var containerHeight: Int by remember { mutableStateOf(572) }
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The fixed 286 dp height with clipToBounds hides whatever part of the offset receipt
        // falls outside the box.
        Box(
            modifier = Modifier.height(286.dp).clipToBounds(),
            contentAlignment = Alignment.Center,
        ) {
            // Box draws children in order, so later images cover earlier ones: the receipt sits
            // above the phone bottom and below the flash and phone top.
            Image(
                painter = painterResource(R.drawable.phone_large_bottom),
                contentDescription = null,
                modifier = Modifier.onGloballyPositioned { coordinates ->
                    containerHeight = coordinates.size.height
                }.fillMaxWidth(),
            )
            // The offset is 40 dp at rest and -52 dp when fully raised, since slideY is added in
            // dp.
            Image(
                painter = painterResource(R.drawable.screen2_receipt),
                contentDescription = null,
                modifier = Modifier
                    .offset(y = (40).dp + slideY.dp)
                    .fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            Image(
                painter = painterResource(R.drawable.screen2_phone_flash),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                alpha = flashAlpha
            )
            Image(
                painter = painterResource(R.drawable.screen2_phone_top),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        Spacer(Modifier.height(32.dp))
        TextExplanation(
            firstText = stringResource(R.string.receipt_scan_instruction_screen_2_top_Line),
            secondText = stringResource(R.string.receipt_scan_instruction_screen_2_second_line)
        )
    }
}

@Preview(device = "id:pixel_6")
@Preview(device = "id:pixel_3a")
@Preview(name = "Galaxy S21", device = "spec:width=360dp,height=800dp,dpi=394")
@Preview(name = "Galaxy A32", device = "spec:width=412dp,height=915dp,dpi=411")
@Composable
fun ReceiptsTutorialScreenTwoPreview() {
    MelmetroTheme {
        // Uses the default looping = false, so the previews show the resting frame with no
        // animation.
        ReceiptsTutorialScreenTwo()
    }
}
