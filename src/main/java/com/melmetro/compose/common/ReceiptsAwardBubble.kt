/*
 * Shows a full-screen award overlay: a dimmed backdrop with a growing bubble and halo, the awarded
 * amount, a sound and a short vibration. ReceiptsAwardBubble fades the overlay in and out with
 * visible and passes one scale Animatable from AwardBubbleAnimation to each scaled layer.
 * AwardBubbleAnimation grows the scale from 0 to 1, starts the sound partway in, vibrates at the
 * end and calls back. ReceiptsAwardBubble then waits another 150 ms before calling onComplete.
 */
package com.melmetro.compose.common

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.melmetro.compose.R
import com.melmetro.compose.theme.fortySixExtraBoltWhite
import com.melmetro.compose.theme.twentyExtraBoldWhite
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs the sound, scale and vibration sequence once each time it enters composition. Content
 * receives the Animatable itself, so layers that read its value during layout or drawing update on
 * every frame.
 */
@Composable
private fun AwardBubbleAnimation(
    onFinished: () -> Unit,
    content: @Composable (Animatable<Float, AnimationVector1D>) -> Unit
) {

    val context = LocalContext.current
    val animation = remember { Animatable(0f) }
    // Like the Animatable, the player is remembered, so it is created once per entry into
    // composition and released when this function leaves composition.
    val mediaPlayer = remember { MediaPlayer.create(context, R.raw.kickbucks) }
    DisposableEffect(mediaPlayer) {
        onDispose { mediaPlayer.release() }
    }
    // Looked up again on every recomposition; the cast assumes the device returns a vibrator
    // service.
    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    // The child launch lets the sound start 350 ms in while animateTo suspends for the full 1500
    // ms. So the vibration and onFinished come at about 1500 ms, and are skipped if the effect is
    // cancelled by leaving composition first.
    LaunchedEffect(Unit) {
        launch {
            delay(350)
            mediaPlayer.start()
        }
        animation.animateTo(
            targetValue = 1f,
            animationSpec = tween(1500)
        )
        vibrator.vibrateOnce()
        onFinished()
    }

    content(animation)

}

/**
 * Fires a single 20 ms pulse, using VibrationEffect from API 26 and the older duration overload
 * below that.
 */
fun Vibrator.vibrateOnce() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        vibrate(20)
    }
}

@Composable
fun ReceiptsAwardBubble(
    visible: Boolean,
    amount: Int,
    onComplete: () -> Unit
) {
    // This scope belongs to ReceiptsAwardBubble rather than the animated content, so the 150 ms
    // delay and onComplete still run if the content leaves composition during the delay.
    val coroutineScope = rememberCoroutineScope()
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        val bubbleColor = MaterialTheme.colors.primary
        // Converts the halo thickness to pixels; for example, at density 3 this is 72 px.
        val haloWidth = with(LocalDensity.current) { 24.dp.toPx() }
        AwardBubbleAnimation(
            onFinished = {
                coroutineScope.launch {
                    delay(150)
                    onComplete()
                }
            },
        ) { scale ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                BubbleAnimation(modifier = Modifier.scale(scale.value))
                Canvas(modifier = Modifier.fillMaxSize()) {
                    val centerX = size.width / 2
                    val centerY = size.height / 2

                    // The draw-scope scale pivots on the canvas centre by default, so both circles
                    // grow outward from the middle. For example, on a 1080 px wide canvas the
                    // bubble radius is 270 px and the halo radius is 342 px; at scale 0.5 they are
                    // drawn at 135 px and 171 px.
                    withTransform({scale(scale.value)}) {
                        drawCircle(
                            color = bubbleColor.copy(alpha = 0.2f),
                            radius = (size.width / 4) + haloWidth,
                            center = Offset(centerX, centerY)
                        )

                        drawCircle(
                            color = bubbleColor,
                            radius = size.width / 4,
                            center = Offset(centerX, centerY)
                        )
                    }

                }

                Column(
                    modifier = Modifier.scale(scale.value),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The amount is shown as a plain decimal integer with no grouping.
                    Text(
                        text = "$amount",
                        style = MaterialTheme.typography.fortySixExtraBoltWhite(),
                    )
                    Text(
                        text = "kicks",
                        style = MaterialTheme.typography.twentyExtraBoldWhite(),
                    )
                }
            }

        }
    }
}
