/*
 * Drives a days/hours/minutes/seconds countdown toward an expiry timestamp, writing two-digit
 * values into four TextViews once per second. start2 creates a ControllerTimer, whose ticks and
 * finish call back into this controller through a weak reference. finish zeroes the fields, fires
 * the callback and resets, so a later start2 builds a fresh timer. Views, callback and controller
 * are all held weakly: a collected object only skips its update, and a tick that finds the
 * controller gone cancels the timer.
 */
package com.melmetro.app.store

import android.os.CountDownTimer
import android.widget.TextView
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class CountdownController(countdownTimerCallback: ScanItemCallback, daysCounter: TextView,
        hoursCounter: TextView, minsCounter: TextView, secsCounter: TextView) {

    private val daysView = WeakReference(daysCounter)
    private val hoursView = WeakReference(hoursCounter)
    private val minsView = WeakReference(minsCounter)
    private val secsView = WeakReference(secsCounter)
    private val callbackRef = WeakReference(countdownTimerCallback)

    private var timer: ControllerTimer? = null
    private var expiryTime: Long = -1

    /**
     * Cancels and drops the running timer, so the next start2 schedules a new countdown instead of
     * keeping the old one.
     */
    fun reset() {
        stop()
        expiryTime = Long.MIN_VALUE
    }


    class ControllerTimer : CountDownTimer {

        private lateinit var controllerRef: WeakReference<CountdownController>


        constructor(millisInFuture: Long, countDownInterval: Long) : super(millisInFuture, countDownInterval)

        /**
         * Only this constructor sets controllerRef, which onTick and onFinish read; start2 uses
         * it.
         */
        constructor(millisInFuture: Long, countDownInterval: Long, timerController: CountdownController)
                : this(millisInFuture, countDownInterval) {
            controllerRef = WeakReference(timerController)
        }


        override fun onFinish() {
            controllerRef.get()?.onTimerFinish()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Cancelling here stops further ticks once the controller has been garbage collected.
            controllerRef.get()?.onTimerTick(millisUntilFinished) ?: cancel()
        }
    }


    private fun onTimerFinish() {
        finish()
    }

    private fun finish() {
        setCounterText(0, 0, 0, 0)
        callbackRef.get()?.onCallback()
        // Resetting after the callback clears timer, which must be null before start2 will
        // schedule again.
        reset()
    }

    private fun onTimerTick(millisUntilFinished: Long) {
        updateDisplay(millisUntilFinished)
    }

    /**
     * Each unit subtracts the larger units already counted. For 90,061,000 ms, days is 1, hours
     * 25−24=1, minutes 1501−1440−60=1 and seconds 90061−86400−3600−60=1.
     */
    private fun updateDisplay(millisTillExpiry: Long) {
        val days = TimeUnit.MILLISECONDS.toDays(millisTillExpiry)
        val hours = TimeUnit.MILLISECONDS.toHours(millisTillExpiry) - TimeUnit.DAYS.toHours(days)
        val minutes = (TimeUnit.MILLISECONDS.toMinutes(millisTillExpiry) - TimeUnit.DAYS.toMinutes(days))
                .run {
                    this - TimeUnit.HOURS.toMinutes(hours)
                }
        val seconds = (TimeUnit.MILLISECONDS.toSeconds(millisTillExpiry) - TimeUnit.DAYS.toSeconds(days))
                .run {
                    this - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes)
                }
        setCounterText(days, hours, minutes, seconds)
    }

    private fun setCounterText(days: Long, hours: Long, mins: Long, secs: Long) {
        // %02d pads to at least two digits, so 5 shows as 05, while a value of 100 keeps all three
        // digits.
        daysView.get()?.text = String.format(Locale.getDefault(), "%02d", days)
        hoursView.get()?.text = String.format(Locale.getDefault(), "%02d", hours)
        minsView.get()?.text = String.format(Locale.getDefault(), "%02d", mins)
        secsView.get()?.text = String.format(Locale.getDefault(), "%02d", secs)
    }

    /**
     * While a timer exists, only expiryTime changes and the running countdown keeps the length it
     * started with. An expiry already in the past is clamped to a length of 0.
     */
    fun start2(expiryTs: Long) {
        expiryTime = expiryTs
        timer ?: run {
            var countdownLength = expiryTs - System.currentTimeMillis()
            if (countdownLength < 0) {
                countdownLength = 0
            }
            timer = ControllerTimer(countdownLength, 1000, this)
            timer?.start()
        }
    }

    private fun stop() {
        timer?.cancel()
        timer = null
    }
}
