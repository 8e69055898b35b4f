/*
 * Counts down from countDownTime in steps of the model's tickInterval, pushing a countdown button
 * state each tick.
 */
package com.melmetro.app.products.productsfactor

import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import app.offer.KickButtonState

internal suspend fun runCountDown(
    model: OfferDetailsViewModel,
    countDownTime: Duration
) {
    // A zero or negative countDownTime skips the loop, so neither the countdown nor the finish
    // calls run.
    var remaining = countDownTime
    while (remaining.isPositive()) {
        // The value is reduced before it is shown. With 3s and 1s ticks the text reads " 0m  2s",
        // then " 0m  1s", and the third tick finishes.
        remaining -= model.tickInterval
        val timeString = remaining.toComponents { minutes, seconds, _ ->
            String.format("%2dm %2ds", minutes, seconds)
        }
        // The tick that reaches zero or below shows no text; it starts the reward animation and
        // then calls onCountDownFinished.
        if (remaining.isPositive()) {
            val newState: KickButtonState = KickButtonState.Countdown(
                isEnabled = true,
                secondaryText = timeString,
                isTextScoreTile = model.offerDetails.isShelfImageRecScanKicksValue,
                isCountdown = true,
                isLoading = false,
                primaryText = null,
            )
            model.screenState.update {
                it.copy(
                    singleImageCaptureState = newState,
                    dialogState = null
                )
            }
        } else {
            model.setShowSingleImageCaptureRewardAnimation(true)
            model.onCountDownFinished()
        }

        // The delay also follows the final tick, so the function returns one interval after
        // onCountDownFinished.
        delay(model.tickInterval)
    }
}
