/*
 * Shows a two-step introduction overlay on a translucent rose backdrop, with a close icon, a title
 * and description, an outlined button and, when enabled, a transparent circular cutout.
 * QuantityAwardingIntroduction keeps the current step in remembered state and passes two content
 * lambdas to QuantityAwardingFrame, which stacks them in a full-screen Box. The first button press
 * moves to step two, which swaps the text and slides the cutout to the second coordinate. The
 * second press, or the close icon at either step, calls onClose.
 */
package com.melmetro.storedetails.quantityawarding.ui

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.R
import com.melmetro.compose.theme.Rose
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.eighteenNormalWhite
import com.melmetro.compose.theme.titleBigWhite
import com.melmetro.compose.theme.white

@Composable
fun QuantityAwardingIntroduction(
    state: IntroDialogState,
    onClose: (() -> Unit)? = null,
) {
    // remember keeps this flag across recompositions but resets it to true whenever the composable
    // re-enters composition, so each fresh showing starts at step one. Both the text branch and
    // the circle offsets read this one flag, so a single change updates both.
    var isFirstIntroduction by remember { mutableStateOf(true) }
    QuantityAwardingFrame(
        state,
        topView = {
            Column(
                modifier = Modifier.padding(start = 24.dp, end = 24.dp, top = 188.dp, bottom = 0.dp),
                verticalArrangement = Arrangement.Top,
            ) {
                if (isFirstIntroduction) {
                    Text(
                        text = stringResource(R.string.quantity_awarding_introduction_title1),
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally),
                        style = MaterialTheme.typography.titleBigWhite(),
                    )
                    Text(
                        text = stringResource(R.string.quantity_awarding_introduction_des1),
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(top = 8.dp),
                        style = MaterialTheme.typography.eighteenNormalWhite(),
                        textAlign = TextAlign.Center,
                    )
                } else {
                    Text(
                        text = stringResource(R.string.quantity_awarding_introduction_title2),
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally),
                        style = MaterialTheme.typography.titleBigWhite(),
                    )
                    Text(
                        text = stringResource(R.string.quantity_awarding_introduction_des2),
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(top = 8.dp),
                        style = MaterialTheme.typography.eighteenNormalWhite(),
                        textAlign = TextAlign.Center,
                    )
                }
                // The gap above the button depends on the step: 90.dp on step one and 40.dp on
                // step two, so the button moves up when the text changes.
                WhiteOutlinedButton(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .fillMaxWidth()
                        .padding(
                            top = if (isFirstIntroduction) {
                                90.dp
                            } else {
                                40.dp
                            },
                        )
                        .height(48.dp),
                    onClick = {
                        if (isFirstIntroduction) {
                            // Setting false recomposes both lambdas: the second title and
                            // description appear, the top padding drops to 40.dp, and the cutout
                            // starts animating toward coordinates[1].
                            isFirstIntroduction = false
                        } else {
                            // With a null onClose, as in the preview, presses on step two do
                            // nothing and the overlay stays on step two.
                            onClose?.invoke()
                        }
                    },
                )
            }
        },
        bottomView = {
            // Clears a circle out of the overlay at the animated coordinate of the current step.
            if (state.coordinates.size == 2) {
                // The cutout is drawn only when there are exactly two coordinates; with any other
                // count the overlay shows without a hole. Index 0 belongs to step one and index 1
                // to step two, and each entry is destructured into an x and a y.
                val (firstX, firstY) = state.coordinates[0]
                val (secondX, secondY) = state.coordinates[1]
                // The raw numbers are treated as dp. The animation starts at the step-one value
                // and tweens with the default spec when the step changes; for example, with firstX
                // 40 and secondX 200, offsetX slides from 40.dp to 200.dp.
                val offsetX by animateDpAsState((if (isFirstIntroduction) firstX else secondX).dp)
                val offsetY by animateDpAsState((if (isFirstIntroduction) firstY else secondY).dp)
                // The canvas is sized 188.dp and then offset, so the coordinate marks its top-left
                // corner. drawCircle's default radius is 94.dp, centred in the canvas, so a
                // coordinate of (40, 100) gives a hole centred at (134.dp, 194.dp).
                Canvas(
                    modifier = Modifier
                        .size(188.dp)
                        .offset(
                            x = offsetX,
                            y = offsetY,
                        ),
                ) {
                    // With BlendMode.Clear, the circle zeroes the pixels it covers instead of
                    // painting, so the colour given has no effect on the result.
                    drawCircle(
                        color = Color.Transparent,
                        blendMode = BlendMode.Clear,
                    )
                }
            }
        },
        onClose = onClose,
    )
}

/**
 * Children of the Box are drawn in order, so the close icon is at the bottom, topView is above it,
 * and bottomView, when shown, is on top.
 */
@Composable
fun QuantityAwardingFrame(
    state: IntroDialogState,
    topView: @Composable BoxScope.() -> Unit,
    bottomView: @Composable BoxScope.() -> Unit,
    onClose: (() -> Unit)? = null,
) {
    // The whole screen gets Rose at 70% alpha, which dims the content behind the overlay.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Rose.copy(alpha = 0.7f)),
    ) {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = stringResource(id = R.string.close),
            modifier = Modifier
                .padding(top = 24.dp, end = 24.dp)
                .size(24.dp)
                .align(Alignment.TopEnd)
                .clickable {
                    // This path closes the overlay at either step and does not depend on the step
                    // flag.
                    onClose?.invoke()
                },
            tint = MaterialTheme.colors.white,
        )
        topView()
        // When showCircleView is false, bottomView is never composed, so its offset animations are
        // not created either.
        if (state.showCircleView) {
            bottomView()
        }
    }
}

@Preview(name = "QuantityAwardingIntroduction Preview")
@Composable
fun QuantityAwardingIntroductionPreview() {
    MelmetroTheme {
        // The preview passes no onClose, so neither the icon nor the second button press has any
        // effect.
        val defaultState = IntroDialogState()
        QuantityAwardingIntroduction(state = defaultState)
    }
}

/**
 * CircleShape on a 48.dp-high, full-width button gives a pill outline: a 1.dp white border over a
 * transparent background. A null onClick leaves the button enabled but inert.
 */
@Composable
fun WhiteOutlinedButton(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    Button(
        onClick = {
            onClick?.invoke()
        },
        modifier = modifier,
        shape = CircleShape,
        border = BorderStroke(1.dp, MaterialTheme.colors.white),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color.Transparent,
        ),
    ) {
        Text("")
    }
}
