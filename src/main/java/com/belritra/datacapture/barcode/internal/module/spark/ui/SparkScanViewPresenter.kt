/*
 * Runs the scan view's state machine: button taps, drag gestures and capture results move the view
 * between ViewState values and schedule numbered messages on a PresenterHandler. All visible state
 * changes go through updateViewState, which enables or disables capture, shows or hides the mini
 * preview, starts the frame source or turns the torch off, and reconfigures the scan button. Hand
 * mode, capture mode, torch state and timeouts are read from and written back to
 * SparkScanPreferences. Every timer call is skipped while presenterHandler is null, so start must
 * run before any timers fire, and release removes listeners and drops the handler.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

import android.view.View
import callbacks.CallbackWrapper
import com.belritra.datacapture.barcode.GestureType
import com.belritra.datacapture.barcode.PresenterHandler
import com.belritra.datacapture.barcode.ViewState
import com.belritra.datacapture.barcode.isActive
import com.belritra.datacapture.barcode.spark.capture.SparkScan
import com.belritra.datacapture.barcode.spark.capture.SparkScanListener
import com.belritra.datacapture.barcode.spark.capture.SparkScanSession
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewCaptureMode
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewHandMode
import com.belritra.datacapture.core.data.FrameData
import com.belritra.datacapture.core.source.TorchState
import feedback.Feedback

internal class SparkScanViewPresenter @JvmOverloads constructor(
    private val stateManager: SparkScanPreferences,
    private val sparkCapture: SparkScan,
    private val cameraManager: SparkScanFrameSourceController,
    private val miniPreview: SparkScanViewMiniPreview,
    private val scanButton: SparkScanViewScanButtonView,
    private val feedbackManager: SparkScanViewFeedbackManager,
    private var presenterHandler: PresenterHandler? = null,
) : SparkScanViewScanButtonView.ScanButtonListener,
    SparkScanListener {

    /**
     * Starts as INITIAL rather than IDLE, so the updateViewState(IDLE) call in start is not
     * skipped by the equality guard.
     */
    private var viewState: ViewState = ViewState.INITIAL

    override fun onSessionFinished(
        sparkScan: SparkScan,
        session: SparkScanSession,
        data: FrameData
    ) {
        // After each session, capture stays enabled only in CONTINUOUS mode; in SINGLE mode it is
        // switched off.
        sparkScan.isEnabled = stateManager.captureMode == SparkScanViewCaptureMode.CONTINUOUS
        presenterHandler?.sendEmptyMessage(6)
    }

    fun release() {
        sparkCapture.feedback.feedbackPlayer.release()
        feedbackManager.release()
        sparkCapture.removeListener(this)
        cameraManager.removeListener()
        miniPreview.removeAllViews()
        scanButton.removeAllViews()
        // Pending messages are removed before the handler is dropped, so no queued timer reaches
        // this presenter after release; start creates a new handler later if needed.
        presenterHandler?.removeCallbacksAndMessages(null)
        presenterHandler = null
    }

    fun start() {
        // Keeps an injected or earlier handler and only creates one when the field is null.
        presenterHandler = presenterHandler ?: PresenterHandler(this)
        sparkCapture.addListener(this)
        sparkCapture.feedback.applyFeedback(feedbackManager.getDefaultFeedback())
        cameraManager.turnTorchOff()
        updateViewState(ViewState.IDLE)
    }

    fun reset() {
        // Clearing messages first stops any pending timer from acting after the frame source is
        // switched off below.
        presenterHandler?.removeCallbacksAndMessages(null)
        updateViewState(ViewState.IDLE)
        cameraManager.turnOffFrameSource()
    }

    fun idle() {
        updateViewState(ViewState.IDLE)
    }

    fun onTap() {
        presenterHandler?.removeCallbacksAndMessages(null)
        feedbackManager.playTapFeedback()
        updateViewState(ViewState.IDLE)
    }

    fun collapse() {
        updateViewState(ViewState.ACTIVE_COLLAPSED)
    }

    fun expandAndScan() {
        // Clears every pending message; in continuous mode restartContinuousTimer then arms
        // messages 1 and 3 before message 1 is scheduled here for both modes.
        presenterHandler?.removeCallbacksAndMessages(null)
        miniPreview.reset()
        updateViewState(ViewState.ACTIVE_EXPANDED)
        if (isContinuousMode(stateManager.captureMode)) {
            restartContinuousTimer()
        }
        presenterHandler?.scheduleMessage(
            1,
            stateManager.captureTimeoutOrDefault
        )
    }

    fun playMediumFeedback() {
        feedbackManager.playMediumFeedback()
    }

    fun resetAndExpand() {
        miniPreview.reset()
        expandAndScan()
    }

    fun finishScan() {
        presenterHandler?.removeCallbacksAndMessages(null)
        // A collapsed view returns to IDLE; any other state ends as INACTIVE.
        val targetState = if (viewState == ViewState.ACTIVE_COLLAPSED) {
            ViewState.IDLE
        } else {
            ViewState.INACTIVE
        }
        presenterHandler?.scheduleMessage(2, stateManager.captureTimeout)
        updateViewState(targetState)
        // Runs after the state change, so capture is already disabled or enabled by
        // updateViewState when collection is triggered.
        sparkCapture.nativeSparkScan.triggerScanEventsCollection()
    }

    fun isContinuousMode(selectedMode: SparkScanViewCaptureMode): Boolean {
        return selectedMode == SparkScanViewCaptureMode.CONTINUOUS
    }

    fun restartContinuousTimer() {
        // Clears all messages, re-arms message 1 through scheduleIdleTimer, then schedules message
        // 3. For example, a call at t=0 queues message 3 at 2000 ms and message 1 at
        // captureTimeoutOrDefault.
        presenterHandler?.removeCallbacksAndMessages(null)
        scheduleIdleTimer()
        presenterHandler?.scheduleMessage(
            3,
            2000L
        )
    }

    fun scheduleIdleTimer() {
        // Removes only messages 1, 2 and 3, so other pending messages such as the error resume
        // message 4 stay queued.
        presenterHandler?.run {
            removeMessages(2)
            removeMessages(3)
            removeMessages(1)
            scheduleMessage(
                1,
                stateManager.captureTimeoutOrDefault
            )
        }
    }

    fun scheduleScanTimeout() {
        // While an error is shown, no timeout is re-armed, so the resume scheduled by showFeedback
        // stays in charge.
        if (viewState == ViewState.ERROR) {
            return
        }
        // Single mode ends the scan shortly after a result: the torch goes off and message 1
        // follows after 400 ms.
        if (stateManager.captureMode == SparkScanViewCaptureMode.SINGLE) {
            cameraManager.turnTorchOff()
            presenterHandler?.scheduleMessage(1, 400L)
        } else {
            // Continuous mode drops the pending messages 1 and 3 before re-arming them, so each result
            // extends the timeout rather than adding a second one.
            presenterHandler?.removeMessages(1)
            presenterHandler?.removeMessages(3)
            presenterHandler?.scheduleMessage(
                3,
                2000L
            )
            presenterHandler?.scheduleMessage(
                1,
                stateManager.captureTimeoutOrDefault
            )
        }
    }

    fun handleError(error: Feedback.Error) {
        updateViewState(ViewState.ERROR)
        feedbackManager.playLongFeedback()
        miniPreview.showError(error.message)
    }

    fun showFeedback(feedback: Feedback) {
        // A success sends message 7 at once; an error clears every pending message, sends message
        // 5 carrying the feedback, and schedules message 4 after resumeDelay. Any other Feedback
        // subtype is ignored.
        if (feedback is Feedback.Success) {
            presenterHandler?.sendEmptyMessage(7)
        } else if (feedback is Feedback.Error) {
            presenterHandler?.run {
                removeCallbacksAndMessages(null)
                sendMessage(obtainMessage(5, feedback))
                scheduleMessage(4, feedback.resumeDelay.inMillis())
            }
        }
    }

    fun updateViewState(newState: ViewState) {
        // Repeating the current state is a no-op, so the frame source is not restarted and the
        // button is not reconfigured.
        if (viewState == newState) return

        // Capture is enabled exactly when the new state counts as active.
        sparkCapture.isEnabled = newState.isActive()

        // The button refresh is posted to the handler, so it runs after the frame source settings
        // callback and does nothing if the handler has been dropped by then.
        val callback: () -> Unit = {
            presenterHandler?.post {
                scanButton.updateFlashVisibility()
                scanButton.updateTorchState(stateManager.torchState)
            }
        }

        if (newState.isActive()) {
            miniPreview.show()
            cameraManager.turnOnFrameSource(CallbackWrapper.wrap(PresenterSettingsCallback(this, callback)))
        } else {
            // Outside the active branch, ERROR still keeps the preview visible so showError can
            // display its message, and the torch is switched off as for other states.
            if (newState == ViewState.ERROR) {
                miniPreview.show()
            } else {
                miniPreview.hide()
            }
            cameraManager.turnTorchOff()
        }

        // Only ACTIVE_EXPANDED, ACTIVE_COLLAPSED, ERROR and INACTIVE make the container clickable
        // and focusable; IDLE and INITIAL clear both flags. A parent that is not a View is left
        // unchanged.
        when (val container = miniPreview.parent) {
            is View -> {
                val isClickable =
                    newState == ViewState.ACTIVE_EXPANDED ||
                        newState == ViewState.ACTIVE_COLLAPSED ||
                        newState == ViewState.ERROR ||
                        newState == ViewState.INACTIVE
                container.isClickable = isClickable
                container.isFocusable = isClickable
            }
        }

        // Expanded, error and inactive states get a full button configuration with hand mode,
        // capture mode and torch state; the other states only set up the primary container.
        when (newState) {
            ViewState.ACTIVE_EXPANDED,
            ViewState.ERROR,
            ViewState.INACTIVE -> {
                scanButton.configure(
                    newState,
                    stateManager.handMode,
                    stateManager.captureMode,
                    stateManager.torchState
                )
            }

            else -> scanButton.setupPrimaryContainer(newState, stateManager.handMode)
        }

        // Assigned last, so code earlier in this method that reads viewState still sees the
        // previous state.
        viewState = newState
    }

    override fun onGestureDetected(gesture: GestureType) {
        // A drag toward the side of the current hand mode dismisses the view to IDLE, the same as
        // onTap.
        if ((stateManager.handMode == SparkScanViewHandMode.LEFT && gesture == GestureType.DRAG_LEFT) ||
            (stateManager.handMode == SparkScanViewHandMode.RIGHT && gesture == GestureType.DRAG_RIGHT)
        ) {
            presenterHandler?.removeCallbacksAndMessages(null)
            feedbackManager.playTapFeedback()
            updateViewState(ViewState.IDLE)
        }
    }

    override fun onFlingButtonClick() {
        presenterHandler?.removeCallbacksAndMessages(null)
        updateViewState(ViewState.IDLE)
    }

    override fun onGestureEvent(gesture: GestureType) {
        // A drag away from the side of the current hand mode expands a collapsed view; in other
        // states it sends message 1.
        if ((stateManager.handMode == SparkScanViewHandMode.LEFT && gesture == GestureType.DRAG_RIGHT) ||
            (stateManager.handMode == SparkScanViewHandMode.RIGHT && gesture == GestureType.DRAG_LEFT)
        ) {
            if (viewState == ViewState.ACTIVE_COLLAPSED) {
                expandAndScan()
            } else {
                presenterHandler?.sendEmptyMessage(1)
            }
        }
    }

    override fun onHandModeButtonClick() {
        feedbackManager.playTapFeedback()
        // Flips between the two hand modes. The button is configured with the new mode before the
        // preference is saved.
        val newMode = when (stateManager.handMode) {
            SparkScanViewHandMode.RIGHT -> SparkScanViewHandMode.LEFT
            SparkScanViewHandMode.LEFT -> SparkScanViewHandMode.RIGHT
        }
        scanButton.configure(
            viewState,
            newMode,
            stateManager.captureMode,
            stateManager.torchState
        )
        stateManager.setHandMode(newMode)
        // An active continuous scan restarts the continuous timer; in all other cases only the
        // idle timer is re-armed.
        if (isContinuousMode(stateManager.captureMode) && viewState.isActive()) {
            restartContinuousTimer()
        } else {
            scheduleIdleTimer()
        }
    }

    override fun onScanButtonClick() {
        feedbackManager.playTapFeedback()
        // Collapsed clears pending messages and sends message 2, expanded sends message 1, and
        // every other state starts a new scan through expandAndScan.
        when (viewState) {
            ViewState.ACTIVE_COLLAPSED -> {
                presenterHandler?.removeCallbacksAndMessages(null)
                presenterHandler?.sendEmptyMessage(2)
            }
            ViewState.ACTIVE_EXPANDED -> {
                presenterHandler?.sendEmptyMessage(1)
            }
            else -> {
                expandAndScan()
            }
        }
    }

    /**
     * Unlike onTap, this leaves pending messages queued.
     */
    fun onFlashButtonClick() {
        feedbackManager.playTapFeedback()
        updateViewState(ViewState.IDLE)
    }

    override fun onTorchStateChanged() {
        feedbackManager.playTapFeedback()
        val torchState = stateManager.torchState
        // Any stored value other than ON becomes ON. The camera torch is changed only while
        // active, but the button and the preference are always updated.
        val newState = if (torchState == TorchState.ON) TorchState.OFF else TorchState.ON
        if (viewState.isActive()) {
            cameraManager.setTorchState(newState)
        }
        scanButton.updateTorchState(newState)
        stateManager.setTorchState(newState)
        if (isContinuousMode(stateManager.captureMode) && viewState.isActive()) {
            restartContinuousTimer()
        } else {
            scheduleIdleTimer()
        }
    }

    override fun toggleCaptureMode() {
        feedbackManager.playTapFeedback()
        // Flips between SINGLE and CONTINUOUS, and the timer choice below uses the new mode.
        val newMode = when (stateManager.captureMode) {
            SparkScanViewCaptureMode.SINGLE -> SparkScanViewCaptureMode.CONTINUOUS
            SparkScanViewCaptureMode.CONTINUOUS -> SparkScanViewCaptureMode.SINGLE
        }
        scanButton.updateCaptureModeIcon(newMode)
        stateManager.setCaptureMode(newMode)
        if (isContinuousMode(newMode) && viewState.isActive()) {
            restartContinuousTimer()
        } else {
            scheduleIdleTimer()
        }
    }
}
