/*
 * Builds three vibration feedbacks of rising duration, the two longer ones with the default sound,
 * plus one feedback with neither, and plays or releases them on request. Each is created lazily on
 * first use.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

import feedback.Feedback
import feedback.Sound
import feedback.Vibration
import haptics.VibrationWaveform

/**
 * Holds the feedback played by the SparkScan view.
 */
internal class SparkScanViewFeedbackManager {

    private val tapFeedback by lazy {
        Feedback(
            vibration = Vibration().apply {
                this.setWaveform(
                    VibrationWaveform.fromDuration(40L)
                )
            },
        )
    }

    /**
     * Longest waveform of the three (600), where the medium one uses 300 and the tap one 40.
     */
    private val longFeedback by lazy {
        Feedback(
            vibration = Vibration().apply {
                this.setWaveform(
                    VibrationWaveform.fromDuration(600L)
                )
            },
            sound = Sound.defaultSound()
        )
    }

    private val mediumFeedback by lazy {
        Feedback(
            vibration = Vibration().apply {
                this.setWaveform(
                    VibrationWaveform.fromDuration(300L)
                )
            },
            sound = Sound.defaultSound()
        )
    }

    private val defaultFeedback by lazy {
        // Both arguments are null, so emitting it plays neither vibration nor sound; this one is
        // handed out rather than played here.
        Feedback(null, null)
    }

    /**
     * Plays the short vibration without a sound.
     */
    fun playTapFeedback() {
        tapFeedback.emit()
    }

    /**
     * Plays the long vibration together with a sound.
    */
    fun playLongFeedback() {
        longFeedback.emit()
    }

    /**
     * Plays the medium vibration together with a sound.
     */
    fun playMediumFeedback() {
        mediumFeedback.emit()
    }

    fun getDefaultFeedback(): Feedback {
        return defaultFeedback
    }

    /**
     * Reading each lazy property here creates any feedback not yet used, so all four exist and are
     * released even if they were never played.
     */
    fun release() {
        tapFeedback.release()
        longFeedback.release()
        mediumFeedback.release()
        defaultFeedback.release()
    }
}
