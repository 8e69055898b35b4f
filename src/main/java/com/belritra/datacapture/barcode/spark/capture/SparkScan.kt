/*
 * Exposes a capture mode backed by NativeSparkScan through SparkScanImpl, which takes the enabled
 * state, settings, license lookups and success feedback. The init block registers one adapter with
 * the native mode, and it fans each session update and scanned barcode out to every listener added
 * with addListener. Assigning feedback wraps it again as a NativeFeedback, so the native side
 * controls when it emits and when its resources are loaded and freed. create builds the native
 * mode from the context and settings and registers the new mode with that context when one is
 * given.
 */
package com.belritra.datacapture.barcode.spark.capture

import com.belritra.datacapture.barcode.spark.internal.module.capture.NativeSparkScan
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.capture.DataCaptureMode
import com.belritra.datacapture.core.data.Frame
import com.belritra.datacapture.core.internal.sdk.capture.NativeDataCaptureMode
import com.belritra.datacapture.core.internal.sdk.capture.NativeFeedback
import com.belritra.datacapture.core.internal.sdk.extensions.load
import com.belritra.datacapture.core.internal.sdk.extensions.thenRun
import com.belritra.datacapture.core.source.CameraSettings
import com.belritra.datacapture.core.source.VideoResolution
import feedback.Feedback
import proxy.ComponentAnnotation
import proxy.NativeName
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

class SparkScan(
    impl: NativeSparkScan
) : DataCaptureMode, NativeSparkScanComponent {

    private val impl = SparkScanImpl(impl)

    @get:NativeName(property = "isEnabled")
    @set:NativeName(property = "isEnabled")
    override var isEnabled: Boolean
        get() = impl.isEnabled
        set(value) {
            impl.isEnabled = value
        }

    override var dataCaptureContext: DataCaptureContext? = null

    val session: SparkScanSession = SparkScanSession { impl.session }

    var feedback: Feedback = Feedback.defaultFeedback()
        set(value) {
            field = value
            applySuccessFeedback(value)
        }

    override val captureMode: NativeDataCaptureMode
        @ComponentAnnotation
        get() = impl.captureMode

    private constructor(dataCaptureContext: DataCaptureContext?, settings: SparkScanSettings) : this(
        NativeSparkScan.create(
            dataCaptureContext?._impl(),
            settings._impl()
        )
    )

    init {
        // The property initializer has already run at this point, so the default feedback is
        // registered with the native mode right away.
        applySuccessFeedback(feedback)

        _impl().addListenerAsync(
            SparkScanListenerReversedAdapter(WeakSparkScanListener(this), this)
        )
    }

    @ComponentAnnotation
    override fun _impl(): NativeSparkScan = impl._impl()

    fun applySettings(settings: SparkScanSettings) = applySettingsWithCallback(settings)

    fun applySettingsWithCallback(settings: SparkScanSettings, whenDone: Runnable? = null) {
        // whenDone runs once the native apply completes; passing null just applies the settings.
        _impl().applySettingsWrapped(settings._impl()).thenRun(whenDone)
    }

    fun getLicenseInfo(): SparkScanLicenseInfo? {
        // Returns null when the native mode reports no license info.
        return _impl().getSparkScanLicenseInfo()?.let {
            SparkScanLicenseInfo(it)
        }
    }

    class WeakSparkScanListener(owner: SparkScan) : SparkScanListener {

        private val owner = WeakReference(owner)

        override fun onSessionUpdated(
            sparkScan: SparkScan,
            session: SparkScanSession,
            data: Frame
        ) {
            // If the owning SparkScan has been garbage collected, the event is dropped.
            owner.get()?.listeners?.forEach {
                it.onSessionUpdated(sparkScan, session, data)
            }
        }

        override fun onBarcodeScanned(
            sparkScan: SparkScan,
            session: SparkScanSession,
            data: Frame
        ) {
            owner.get()?.listeners?.forEach {
                it.onBarcodeScanned(sparkScan, session, data)
            }
        }
    }

    fun addListener(listener: SparkScanListener) {
        // The set ignores duplicates, so onListenerAdded fires once for each distinct listener,
        // and onListenerRemoved fires only for a listener that was actually registered.
        if (listeners.add(listener)) {
            listener.onListenerAdded(this)
        }
    }

    fun removeListener(listener: SparkScanListener) {
        if (listeners.remove(listener)) {
            listener.onListenerRemoved(this)
        }
    }

    /**
     * A copy-on-write set lets event dispatch iterate a snapshot while listeners are added or
     * removed during callbacks or from other threads.
     */
    private val listeners = CopyOnWriteArraySet<SparkScanListener>()

    /**
     * Each call builds a new NativeFeedback and replaces the success feedback that was set on the
     * native mode before.
     */
    private fun applySuccessFeedback(feedback: Feedback) {
        val nativeFeedback = object : NativeFeedback() {
            override fun emit() {
                feedback.emit()
            }

            override fun onLoadResources() {
                feedback.resource.load()
            }

            override fun onFreeResources() {
                feedback.resource.release()
            }
        }
        _impl().setSuccessFeedback(nativeFeedback)
    }

    companion object {

        @JvmStatic
        fun createDefaultSettings(): CameraSettings {
            // Returns a fresh CameraSettings object on each call, so callers may modify it freely.
            return CameraSettings().apply {
                this.setPreferredResolution(VideoResolution.FULL_HD)
                this.setProperty("exposureTargetBias", -1.0)
                this.setProperty("stage1StandbyDuration", 5.0f)
            }
        }

        @JvmStatic
        fun create(
            dataCaptureContext: DataCaptureContext?,
            settings: SparkScanSettings
        ): SparkScan = SparkScan(dataCaptureContext, settings).also {
            // With a null context, the mode is created but not added to any context.
            dataCaptureContext?.addMode(it)
        }
    }
}
