/*
 * processFrame reduces each luminance frame to one mean Sobel gradient value and passes it to
 * detectPeak. detectPeak keeps the smoothed value, the previous value, a falling-run counter and
 * an armed flag across calls. canDetect gates detection during warm-up and after each reported
 * peak. Frames must be passed one per call in capture order, because frameCount serves as the
 * frame index for runs and cooldown. The instance holds mutable state and keeps it from one frame
 * to the next.
 */
package com.belritra.datacapture.core

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Detects sharpness peaks from Y-plane luminance data using Sobel gradient magnitudes.
 *
 * The per-frame gradient is smoothed, a peak is reported after a run of falling values
 * below fixed thresholds, and detection pauses for a number of frames after each peak.
 */
class SharpnessDetector {
    /**
     * Running average weighting the old value 3 to 1 against each new frame value.
     */
    private var smoothedValue: Int = 0
    private var averageGradient = 0
    private var lastValue: Int = 0
    /**
     * Incremented only after detectPeak, so inside detectPeak it equals the zero-based index of
     * the current frame.
     */
    private var frameCount: Int = 0
    private var lastFrameIndex: Int = 0
    /**
     * Frame index of the last reported peak, with 0 meaning no cooldown is active.
     */
    private var cooldownFrames: Int = 0
    private var consecutiveCount = 0
    /**
     * Set once a falling run is seen below the throttle threshold; it stays set through cooldown
     * until a peak is reported.
     */
    private var armed: Boolean = false

    /**
     * Expects a row-major buffer with rows exactly width bytes long and at least width*height
     * bytes; width and height must be at least 2 so that the divisor is not zero.
     */
    fun processFrame(
        yBuffer: ByteArray,
        width: Int,
        height: Int
    ): Boolean {
        var sumGradient = 0

        val endX = width - 1
        val endY = height - 1

        // Border pixels are skipped so every 3x3 neighbourhood stays inside the buffer.
        for (y in 1 until endY) {
            for (x in 1 until endX) {
                val topIdx = (y - 1) * width + x
                val middleIdx = y * width + x
                val bottomIdx = (y + 1) * width + x

                // Masking maps signed bytes to unsigned 0..255; for byte -128
                // the value is 128.
                val pixels: IntArray =
                    intArrayOf(
                        yBuffer[topIdx - 1].toInt() and 0xFF,
                        yBuffer[topIdx].toInt() and 0xFF,
                        yBuffer[topIdx + 1].toInt() and 0xFF,
                        yBuffer[middleIdx - 1].toInt() and 0xFF,
                        yBuffer[middleIdx].toInt() and 0xFF,
                        yBuffer[middleIdx + 1].toInt() and 0xFF,
                        yBuffer[bottomIdx - 1].toInt() and 0xFF,
                        yBuffer[bottomIdx].toInt() and 0xFF,
                        yBuffer[bottomIdx + 1].toInt() and 0xFF
                    )

                var gx = 0
                var gy = 0

                // Kernel index k matches the row-major order of the nine neighbourhood pixels.
                for (k in 0..8) {
                    gx += (SOBEL_HORIZONTAL[k] * pixels[k])
                    gy += (SOBEL_VERTICAL[k] * pixels[k])
                }

                // The magnitude is rounded per pixel, e.g. gx 3 and gy 4 add 5.
                sumGradient += (sqrt((gx * gx + gy * gy).toFloat()) + 0.5f).toInt()
            }
        }

        // The sum is divided by (width-1)*(height-1), e.g. 639*479 for a 640x480 frame.
        val pixelCount = endY * endX
        val currentGradient = ((sumGradient / pixelCount) + 0.5).toInt()

        averageGradient = ((averageGradient * 9 + currentGradient) / 10 + 0.5).toInt()

        // Called before frameCount is incremented, so the peak logic sees the current frame's
        // index.
        val detected = detectPeak(currentGradient)
        ++frameCount

        return detected
    }

    private fun detectPeak(value: Int): Boolean {
        var detected = false
        // Integer arithmetic, e.g. smoothed 40 and value 80 give (120+80)/4 = 50.
        smoothedValue = ((smoothedValue * 3 + value) / 4 + 0.5).toInt()

        val deviation = abs(smoothedValue - value)
        val instantJump = abs(value - lastValue)

        // Deviation relative to the frame-to-frame jump; it is 0 when the value did not change, so
        // a flat frame never gets the bonus step.
        val jumpRatio = if (instantJump > 0) deviation.toFloat() / instantJump else 0f

        if (canDetect()) {
            val afterPeak =
                value < lastValue && lastFrameIndex == frameCount - 1

            if (afterPeak) {
                // A steep first drop counts twice, e.g. deviation 20 against a jump of 30 gives a
                // ratio of 0.67, above 0.6.
                if (consecutiveCount == 0 && jumpRatio > Tuning.CONSECUTIVE_RATIO) {
                    ++consecutiveCount
                }
                ++consecutiveCount
            } else {
                consecutiveCount = 0
            }

            // Arming needs a run count above 2 and a value below 50; once armed, every frame below
            // 50 resets the run and is checked for a peak.
            if ((consecutiveCount > Tuning.MIN_CONSECUTIVE_COUNT_TO_ARM || armed) &&
                value < Tuning.THRESHOLD_THROTTLE
            ) {
                consecutiveCount = 0

                if (armed) {
                    // Together with the throttle check, a peak needs the previous value above 40
                    // and the current value below 50, e.g. 45 followed by 30.
                    if (value < Tuning.THRESHOLD_DISARM && lastValue > Tuning.THRESHOLD_PEAK) {
                        detected = true
                        armed = false
                        cooldownFrames = frameCount
                    }
                } else {
                    armed = true
                }
            }
        }

        lastFrameIndex = frameCount
        lastValue = value

        return detected
    }

    /**
     * Returns false for frames 0 to 3 and for twelve frames after a peak, e.g. a peak at frame 20
     * blocks frames 21 to 31 and detection resumes at 32, when the cooldown is cleared.
     */
    private fun canDetect(): Boolean {
        var passed = frameCount > 3

        if (cooldownFrames > 0) {
            if (frameCount < cooldownFrames + 12) {
                passed = false
            } else {
                cooldownFrames = 0
            }
        }

        return passed
    }

    companion object {
        // Sobel kernels
        private val SOBEL_HORIZONTAL: IntArray = intArrayOf(
            -1, -2, -1,
            0, 0, 0,
            1, 2, 1,
        )

        private val SOBEL_VERTICAL: IntArray = intArrayOf(
            -1, 0, 1,
            -2, 0, 2,
            -1, 0, 1,
        )
    }

    /**
     * Thresholds are in the units of the per-frame mean gradient.
     */
    private object Tuning {
        const val THRESHOLD_PEAK = 40
        const val THRESHOLD_DISARM = 70
        const val THRESHOLD_THROTTLE = 50

        const val MIN_CONSECUTIVE_COUNT_TO_ARM = 2
        const val CONSECUTIVE_RATIO = 0.6f
    }
}
