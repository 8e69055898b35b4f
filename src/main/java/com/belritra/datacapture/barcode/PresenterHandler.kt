/*
 * A Handler that turns message codes into calls on a SparkScanViewPresenter, holding the presenter
 * only weakly so that pending messages do not keep it alive. Messages that arrive after the
 * presenter has been collected are dropped.
 */
package com.belritra.datacapture.barcode

import android.os.Handler
import android.os.Message
import bg.SparkScanViewFeedback
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewPresenter
import java.lang.ref.WeakReference

/**
 * The no-argument Handler constructor binds to the creating thread's Looper, so messages are
 * handled on that thread.
 */
internal class PresenterHandler(parent: SparkScanViewPresenter) : Handler() {

    private val presenterRef: WeakReference<SparkScanViewPresenter> = WeakReference(parent)

    /**
     * A negative delay is ignored, and no message is sent.
     */
    fun sendDelayed(what: Int, delayMillis: Long) {
        if (delayMillis < 0) {
            return
        }

        sendEmptyMessageDelayed(what, delayMillis)
    }

    override fun handleMessage(msg: Message) {
        val presenter = presenterRef.get() ?: return
        when (msg.what) {
            7 -> presenter.hideFeedback()
            6 -> presenter.exitContinuousMode()
            4 -> presenter.showMissingItems()
            3 -> presenter.showItemOverview()
            2 -> presenter.showMissing()
            1 -> presenter.showLocated()
            // Code 5 casts obj to SparkScanViewFeedback.Error, so it must be sent with that object
            // attached; sendDelayed only sends empty messages.
            5 -> presenter.showError(msg.obj as SparkScanViewFeedback.Error)
        }
    }
}
