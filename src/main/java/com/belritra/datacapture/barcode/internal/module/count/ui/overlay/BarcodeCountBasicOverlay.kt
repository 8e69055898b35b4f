/*
 * Draws the barcode-count overlay. A native overlay object decides brushes, hints and guidance,
 * while this Android view hosts the highlights, hint texts, progress bar and buttons on top of a
 * DataCaptureView. The create factory builds the native object around one guidance handler, adds
 * the overlay to the view, and registers a mode listener and a capture-list listener. Session
 * updates then flow into a lazily built highlights controller, and capture-list start and
 * completion switch list mode on and off. The hint, button and progress controllers live in the
 * companion, so all instances share them, and native callbacks reach the user's listeners through
 * weakly held adapters.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.overlay

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.ViewGroup
import com.belritra.datacapture.barcode.BasicOverlayListener
import com.belritra.datacapture.barcode.BasicOverlayListenerAdapter
import com.belritra.datacapture.barcode.BasicOverlayProxyAdapter
import com.belritra.datacapture.barcode.BasicOverlayUiListener
import com.belritra.datacapture.barcode.BasicOverlayUiListenerAdapter
import com.belritra.datacapture.barcode.GuidanceHintsController
import com.belritra.datacapture.barcode.HighlightsController
import com.belritra.datacapture.barcode.ListMembership
import com.belritra.datacapture.barcode.OverlayViewManager
import com.belritra.datacapture.barcode.ProgressBarController
import com.belritra.datacapture.barcode.TrackingState
import com.belritra.datacapture.barcode.count.capture.BarcodeCount
import com.belritra.datacapture.barcode.count.capture.list.BarcodeCountCaptureList
import com.belritra.datacapture.barcode.count.capture.list.BarcodeCountCaptureListListener
import com.belritra.datacapture.barcode.count.capture.list.BarcodeCountCaptureListSession
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlay
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayStyle
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountGuidanceHandler
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeFilterOverlaySettings
import com.belritra.datacapture.barcode.internal.module.count.capture.BarcodeCountInternalListener
import com.belritra.datacapture.barcode.internal.module.count.capture.InternalBarcodeCountSession
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.data.FrameData
import com.belritra.datacapture.core.internal.module.ui.DataCaptureViewOverflowingContainer
import com.belritra.datacapture.core.internal.sdk.AndroidContextHolder
import com.belritra.datacapture.core.internal.sdk.NativeTypeConverter
import com.belritra.datacapture.core.internal.sdk.extensions.wrap
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay
import com.belritra.datacapture.core.internal.sdk.ui.overlay.ViewBasedDataCaptureOverlay
import com.belritra.datacapture.core.internal.sdk.ui.overlay.checkSameContext
import com.belritra.datacapture.core.internal.sdk.ui.style.NativeBrush
import com.belritra.datacapture.core.ui.DataCaptureView
import com.belritra.datacapture.core.ui.DataCaptureViewSizeListener
import app.overlay3.DataCaptureOverlayInterface
import app.brush.Brush
import androidx.annotation.Keep
import codegen.ProxyAdapter
import app.barcode.filter.FilterSettings
import java.lang.ref.WeakReference
import kotlin.Lazy

/**
 * A view-based overlay whose rendering settings live in the native object reached through _impl().
 * Most properties read and write that object or one of the shared companion controllers rather
 * than fields of their own.
 */
@SuppressLint("ViewConstructor")
@ProxyAdapter
class BarcodeCountBasicOverlay
constructor(impl: NativeBarcodeCountBasicOverlay, view: DataCaptureView?) :
    ViewBasedDataCaptureOverlay(
        AndroidContextHolder.applicationContext()
    ),
    DataCaptureOverlayInterface {

    // Builds the native overlay for the mode's native object with the companion's guidance
    // handler, so guidance from every overlay made this way goes to the same shared controllers.
    // Within this class, only create calls it.
    private constructor(
        mode: BarcodeCount,
        view: DataCaptureView?,
        style: NativeBarcodeCountBasicOverlayStyle
    ) : this(NativeBarcodeCountBasicOverlay.create(mode._impl(), guidanceHandler, style), view)

    // Proxy adapter around the native overlay. _impl(), _overlayImpl(), style, filter settings,
    // scan-area guides and hint texts all go through it.
    private val filterOverlay = BasicOverlayProxyAdapter(impl)

    // Optional per-barcode brush and tap callbacks. When non-null, brushForTrackedBarcode asks the
    // native overlay for brushes instead of using the configured ones, and ListListener forwards
    // tap events to it.
    var overlayListener: BasicOverlayListener? = null
    // Receives list-button and exit-button taps forwarded by ListListener.
    var listener: BasicOverlayUiListener? = null

    // Set by create and used by the exit button to reset the mode without keeping the mode alive.
    private var countReference: WeakReference<BarcodeCount>? = null

    // True while a capture list is active.
    private var filterEnabled: Boolean = false

    companion object {
        /**
         * Main-thread handler, used only for the delayed progress-done step.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * Shared hint controller. It receives guidance hints and scanning progress and is reset by
         * resetViews.
         */
        private val overlayContainer = GuidanceHintsController()

        /**
         * Shared manager of the buttons, shutter and session-driven views. All button visibility
         * and text properties write here, so a value set on one instance is seen by all of them.
         */
        private val overlayViewManager = OverlayViewManager()

        /**
         * Shared progress bar, driven both by native guidance and by setProgress while a capture
         * list is active.
         */
        private val progressController = ProgressBarController()

        /**
         * Single native guidance handler passed to every native overlay built by the private
         * constructor. It only forwards each native call into the companion controllers.
         */
        private val guidanceHandler =
            object : NativeBarcodeCountGuidanceHandler() {
                override fun setScanningProgress(progress: Int) {
                    // Native progress is a percentage, so 50 becomes 0.5 for the hint controller.
                    overlayContainer.setScanningProgress(progress / 100f)
                }

                override fun setShutterDimmed(dimmed: Boolean) {
                    // Dimming disables the shutter and hides its hint; passing false enables and
                    // shows both.
                    overlayViewManager.setShutterEnabled(!dimmed)
                    overlayViewManager.setShutterHintVisible(!dimmed)
                }

                override fun setProgressBarState(progress: Int, max: Int) {
                    progressController.setProgress(progress, max)
                    // Completion means progress has reached a non-zero max. For example, (5, 5)
                    // schedules the done step, while (0, 0) and (3, 5) do not.
                    if (progress != 0 && progress == max) scheduleDone()
                }

                override fun setTapToScan(visible: Boolean, hint: String?) {
                    overlayContainer.setTapToScanHint(visible, hint)
                }

                override fun setEnableShutterAnimation(animate: Boolean) {
                    overlayViewManager.setShutterAnimationEnabled(animate)
                }

                override fun setMoveFurtherAndRescan(visible: Boolean, hint: String?) {
                    overlayContainer.setMoveFurtherAndRescanHint(visible, hint)
                }

                override fun setEnableProgressBar(visible: Boolean) {
                    progressController.setVisible(visible)
                }

                override fun setMoveCloserAndRescan(visible: Boolean, hint: String?) {
                    overlayContainer.setMoveCloserAndRescanHint(visible, hint)
                }

                override fun setScanning(visible: Boolean, hint: String?) {
                    overlayContainer.setScanningHint(visible, hint)
                }

                private fun scheduleDone() {
                    // The done step runs 300 ms later on the main thread.
                    mainHandler.postDelayed({ onProgressDone() }, 300)
                }

                private fun onProgressDone() {
                    overlayViewManager.onProgressCompleted()
                }
            }

        /**
         * Supplies the highlights controller with a brush for a barcode, based on its tracking
         * state and list membership.
         */
        private fun brushForTrackedBarcode(
            overlay: BarcodeCountBasicOverlay,
            trackedBarcode: TrackedBarcode,
            state: TrackingState,
            listMembership: ListMembership
        ): Brush? {
            // With a listener set, the native overlay resolves brushes per barcode;
            // otherwise the configured brushes (or the defaults) are used.
            if (overlay.overlayListener != null) {
                return when (state) {
                    TrackingState.Tracked ->
                        when (listMembership) {
                            ListMembership.Regular, ListMembership.Expected ->
                                overlay._impl()
                                    .brushForTrackedBarcode(trackedBarcode._impl())
                                    ?.let { Brush.wrap(it) }
                            ListMembership.UnExpected ->
                                overlay._impl()
                                    .brushForTrackedBarcodeNotInList(trackedBarcode._impl())
                                    ?.let { Brush.wrap(it) }
                        }
                    TrackingState.NotInCurrentFrame ->
                        overlay._impl().brushForUnscannedTrackedBarcode(trackedBarcode._impl())?.let {
                            Brush.wrap(it)
                        }
                    // Filtered barcodes get the filter-settings brush only on this listener path.
                    // Without a listener, the Filtered state falls to else and gets no brush.
                    TrackingState.Filtered -> overlay.filterBrush()
                    else -> null
                }
            }
            // Example: a tracked barcode marked UnExpected with no listener uses notInListBrush;
            // if wrapping it gives null, the native default for barcodes not in the list is used
            // instead. States other than Tracked and NotInCurrentFrame yield null.
            return when (state) {
                TrackingState.Tracked ->
                    when (listMembership) {
                        ListMembership.Regular, ListMembership.Expected ->
                            Brush.wrap(overlay._impl().scannedBrush)
                                ?: Brush.wrap(NativeBarcodeCountBasicOverlay.defaultBrushForTrackedBarcode())
                        ListMembership.UnExpected ->
                            Brush.wrap(overlay._impl().notInListBrush)
                                ?: Brush.wrap(NativeBarcodeCountBasicOverlay.defaultBrushForTrackedBarcodeNotInList())
                    }
                TrackingState.NotInCurrentFrame ->
                    Brush.wrap(overlay._impl().unscannedBrush)
                        ?: Brush.wrap(NativeBarcodeCountBasicOverlay.defaultBrushForUnscannedTrackedBarcode())
                else -> null
            }
        }

        @Keep
        fun create(
            mode: BarcodeCount,
            view: DataCaptureView?,
            style: NativeBarcodeCountBasicOverlayStyle
        ): BarcodeCountBasicOverlay {
            // Rejects a mode and view that are attached to different data capture contexts.
            checkSameContext(mode, view) {
                "This overlay's mode and view are attached to different data capture contexts!"
            }

            val overlay = BarcodeCountBasicOverlay(mode, view, style)
            // A null view is allowed. The overlay is then not added to any view, and the
            // highlights controller cannot be built until onAddedToView supplies a view.
            view?.addOverlay(overlay)
            overlay.countReference = WeakReference(mode)
            // Both listeners are inserted at index 0, ahead of any listeners already in the mode's
            // lists.
            mode.internalListeners().add(0, overlay.modeListener)
            mode.captureListListeners().add(0, overlay.captureListListener)
            return overlay
        }
    }

    // Held weakly so the overlay does not keep the view alive; onAddedToView replaces it.
    private var viewReference: WeakReference<DataCaptureView> = WeakReference(view)

    // The highlights controller is built on first use and only if the view is still reachable. If
    // the view is not reachable yet, the value is null and building is tried again on the next use.
    private val viewLazy: Lazy<HighlightsController?> = object : Lazy<HighlightsController?> {
            // Set once a controller is built and never cleared, so a later change of viewReference
            // does not rebuild the controller.
            private var cached: HighlightsController? = null

            override val value: HighlightsController?
                get() = synchronized(this) {
                    // Builds the controller with this overlay's native style and three callbacks:
                    // the brush lookup, the filter brush and the clear-highlights action.
                    cached ?: viewReference.get()?.let { view ->
                        HighlightsController(
                            this@BarcodeCountBasicOverlay,
                            view,
                            _impl().style,
                            { trackedBarcode, state, listMembership ->
                                brushForTrackedBarcode(
                                    this@BarcodeCountBasicOverlay, trackedBarcode, state, listMembership
                                )
                            },
                            { filterBrush() },
                            { notifyRightClicked() }
                        ).also { cached = it }
                    }
                }

            // Becomes true only after some read of value found a reachable view.
            override fun isInitialized(): Boolean = synchronized(this) { cached != null }
        }

    // Redraws the highlights. The size listener posts it with a delay, and each session update
    // cancels it.
    private val updateRunnable: Runnable = Runnable { viewLazy.value?.redraw() }

    // Registered with the mode by create, ahead of the mode's other listeners.
    private val modeListener =
        object : BarcodeCountInternalListener {
            override fun onSessionUpdated(
                mode: BarcodeCount,
                session: InternalBarcodeCountSession,
                data: FrameData
            ) {
                // While a capture list is active, the view manager gets no session updates; the
                // highlights get them either way.
                if (!filterEnabled) {
                    overlayViewManager.onSessionUpdated(session)
                }
                // Removed barcodes are passed as given, and the other groups are wrapped as
                // TrackedBarcode. For filtered barcodes the map keys are kept and only the values
                // are wrapped. Nothing is fed while no view is reachable.
                viewLazy.value?.let { highlights ->
                    highlights.updateTrackedBarcodes(
                        session.frameId(),
                        session._impl().addedTrackedBarcodes.map { TrackedBarcode(it) },
                        session._impl().removedTrackedBarcodes,
                        session._impl().updatedTrackedBarcodes.map { TrackedBarcode(it) },
                        session._impl().unscannedTrackedBarcodes.map { TrackedBarcode(it) },
                        session._impl().filteredTrackedBarcodes.mapValues { TrackedBarcode(it.value) }
                    )
                }
                // Any redraw still pending from a size change is dropped once a session update has
                // reached the highlights.
                removeCallbacks(updateRunnable)
            }

            // Scan events are ignored here; only session updates are used.
            override fun onScan(
                mode: BarcodeCount,
                session: InternalBarcodeCountSession,
                data: FrameData
            ) {
            }
        }

    private val captureListListener =
        object : BarcodeCountCaptureListListener {
            override fun onCaptureListSessionUpdated(
                list: BarcodeCountCaptureList,
                session: BarcodeCountCaptureListSession
            ) {
                // Entering list mode here means the first list session update switches it on, even
                // if onCaptureListStarted was never delivered. The filterEnabled guard turns
                // repeated calls into no-ops.
                onCaptureListStarted(list)
                viewLazy.value?.updateCaptureList(session)
            }

            override fun onCaptureListCompleted(list: BarcodeCountCaptureList) {
                // Acts only while list mode is on, so a second completion does nothing.
                if (filterEnabled) {
                    filterEnabled = false
                    viewLazy.value?.setCaptureListActive(false)
                    // Views are reset only when the overlay is attached to a window; otherwise
                    // attachView resets them on attach. The posted setProgress step finds
                    // filterEnabled false, unless a list starts again before it runs, so the
                    // progress bar is normally left as it is.
                    if (isAttachedToWindow) {
                        resetViews()
                        setProgress(list.targetBarcodeCount())
                    }
                }
            }

            override fun onCaptureListStarted(list: BarcodeCountCaptureList) {
                if (!filterEnabled) {
                    filterEnabled = true
                    viewLazy.value?.setCaptureListActive(true)
                    if (isAttachedToWindow) {
                        resetViews()
                        // Example: a list with a target of 12 resets the bar to 0 of 12 once the
                        // posted step runs, provided a list is still active then.
                        setProgress(list.targetBarcodeCount())
                    }
                }
            }
        }

    // Each native listener slot gets its own ListListener, which holds this overlay only weakly.
    // The block then attaches this instance to the shared hint and view controllers and gives the
    // view manager a button listener for it.
    init {
        impl.setListener(BasicOverlayListenerAdapter(ListListener(this), this))
        impl.setUiListener(BasicOverlayUiListenerAdapter(ListListener(this), this))
        overlayContainer.attachOverlay(this)
        overlayViewManager.attachOverlay(this)
        overlayViewManager.setButtonListener(ActionListener(this))
    }

    // Added in attachView and removed when the overlay is detached from the window.
    private val viewportListener =
        object : DataCaptureViewSizeListener {
            override fun onSizeChanged(width: Int, height: Int, screenRotation: Int) {
                viewLazy.value?.onViewSizeChanged(width, height, screenRotation)
                // Removing before posting keeps at most one redraw pending. Several size changes
                // within 100 ms end in a single redraw, 100 ms after the last change.
                removeCallbacks(updateRunnable)
                postDelayed(updateRunnable, 100)
            }
        }

    @proxy.ComponentAnnotation
    fun _impl(): NativeBarcodeCountBasicOverlay = filterOverlay._impl()

    // Returns the native filter settings' brush, wrapped, or null when there are no filter
    // settings or they hold no brush.
    private fun filterBrush(): Brush? {
        var brush: Brush? = null
        _impl().filterSettings?.let { filterViewSettings: NativeBarcodeFilterOverlaySettings ->
            filterViewSettings.brush?.let { filteredBrush: NativeBrush? ->
                brush = filteredBrush?.let { Brush.wrap(it) }
            }
        }
        return brush
    }

    // The three brush properties read and write the native overlay directly, and setting null
    // stores null there. These are the values that brushForTrackedBarcode and ListListener fall
    // back to.
    var brushForTrackedBarcodeNotInList: Brush?
        get() = Brush.wrap(_impl().notInListBrush)
        set(brush) {
            _impl().notInListBrush = brush?.let { b2 -> NativeTypeConverter.toNativeBrush(b2) }
        }

    var brushForScannedTrackedBarcode: Brush?
        get() = Brush.wrap(_impl().scannedBrush)
        set(brush) {
            _impl().scannedBrush = brush?.let { b2 -> NativeTypeConverter.toNativeBrush(b2) }
        }

    var brushForUnscannedTrackedBarcode: Brush?
        get() = Brush.wrap(_impl().unscannedBrush)
        set(brush) {
            _impl().unscannedBrush = brush?.let { b2 -> NativeTypeConverter.toNativeBrush(b2) }
        }

    // Passed to the native overlay at creation and read back through the proxy adapter.
    val style: NativeBarcodeCountBasicOverlayStyle
        @proxy.NativeName(property = "style")
        get() = filterOverlay.style()

    var filterSettings: FilterSettings?
        @proxy.NativeName(nativeName = "getFilterSettings", property = "filterSettings")
        get() = filterOverlay.getFilterSettings()
        @proxy.NativeName(nativeName = "setFilterSettings", property = "filterSettings")
        set(value) {
            filterOverlay.setFilterSettings(value)
        }

    // Stored on the native overlay. This is separate from shouldShowUserGuidanceView, which
    // toggles the shared hint controller.
    var shouldShowHints: Boolean
        get() = _impl().isHintsEnabled
        set(value) {
            _impl().isHintsEnabled = value
        }

    var shouldShowScanAreaGuides: Boolean
        @proxy.NativeName(nativeName = "shouldShowScanAreaGuides", property = "shouldShowScanAreaGuides")
        get() = filterOverlay.shouldShowScanAreaGuides
        @proxy.NativeName(nativeName = "setShouldShowScanAreaGuides", property = "shouldShowScanAreaGuides")
        set(value) {
            filterOverlay.shouldShowScanAreaGuides = value
        }

    var shouldShowListButton: Boolean
        get() = overlayViewManager.isListButtonVisible()
        set(value) {
            overlayViewManager.setListButtonVisible(value)
        }

    var shouldShowExitButton: Boolean
        get() = overlayViewManager.isExitButtonVisible()
        set(value) {
            overlayViewManager.setExitButtonVisible(value)
        }

    var shouldShowShutterButton: Boolean
        get() = overlayViewManager.isShutterButtonVisible()
        set(value) {
            overlayViewManager.setShutterButtonVisible(value)
        }

    var shouldShowClearHighlightsButton: Boolean
        get() = overlayViewManager.isClearHighlightsButtonVisible()
        set(value) {
            overlayViewManager.setClearHighlightsButtonVisible(value)
        }

    var shouldShowSingleScanButton: Boolean
        get() = overlayViewManager.isSingleScanButtonVisible()
        set(value) {
            overlayViewManager.setSingleScanButtonVisible(value)
        }

    // Enables or disables the shared hint controller itself, and so affects every instance.
    var shouldShowUserGuidanceView: Boolean
        get() = overlayContainer.isEnabled()
        set(value) {
            overlayContainer.setEnabled(value)
        }

    // Hint texts go to the native overlay through the proxy, while the button texts further down
    // go to the shared view manager.
    @proxy.NativeName
    fun setTextForTapShutterToScanHint(text: String) {
        filterOverlay.setTextForTapShutterToScanHint(text)
    }

    @proxy.NativeName
    fun setTextForScanningHint(text: String) {
        filterOverlay.setTextForScanningHint(text)
    }

    @proxy.NativeName
    fun setTextForMoveCloserAndRescanHint(text: String) {
        filterOverlay.setTextForMoveCloserAndRescanHint(text)
    }

    @proxy.NativeName
    fun setTextForMoveFurtherAndRescanHint(text: String) {
        filterOverlay.setTextForMoveFurtherAndRescanHint(text)
    }

    @proxy.NativeName
    fun setTextForTapToUncountHint(text: String) {
        filterOverlay.setTextForTapToUncountHint(text)
    }

    fun setTextForListButton(text: String) {
        overlayViewManager.setTextForListButton(text)
    }

    fun setTextForExitButton(text: String) {
        overlayViewManager.setTextForExitButton(text)
    }

    fun setTextForShutterButton(text: String) {
        overlayViewManager.setTextForShutterButton(text)
    }

    fun setTextForClearHighlightsButton(text: String) {
        overlayViewManager.setTextForClearHighlightsButton(text)
    }

    fun setTextForSingleScanButton(text: String) {
        overlayViewManager.setTextForSingleScanButton(text)
    }

    fun setAccessibilityHintForListButton(text: String) {
        overlayViewManager.setAccessibilityHintForListButton(text)
    }

    fun setAccessibilityHintForExitButton(text: String) {
        overlayViewManager.setAccessibilityHintForExitButton(text)
    }

    // Registers for view size changes, then hands the view's first overflowing container, or null
    // if the view has none, to the progress bar and the view manager. Afterwards the views are
    // reset and the progress is set to 0, which only takes effect while a capture list is active.
    private fun attachView() {
        val view: DataCaptureView? = viewReference.get()

        if (view != null) {
            view.addSizeListener(viewportListener)
            var container: DataCaptureViewOverflowingContainer? = null
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                if (child is DataCaptureViewOverflowingContainer) {
                    container = child
                    break
                }
            }
            progressController.setContainer(container)
            overlayViewManager.setContainer(container)
        }
        resetViews()
        setProgress(0)
    }

    private fun setProgress(targetCount: Int) {
        // Runs later on the view's UI queue and checks filterEnabled at that time, not at the
        // call. With a list active, a target of 0 gives a bar of 0 of 0.
        post {
            if (filterEnabled) {
                progressController.reset()
                progressController.setProgress(0, targetCount)
            }
        }
    }

    private fun resetViews() {
        // Posted like setProgress, so the shared hint and view controllers are reset on the UI
        // thread after the current work finishes.
        post {
            overlayContainer.reset()
            overlayViewManager.reset()
        }
    }

    // Reached from the clear-highlights button and from the highlights controller's callback; it
    // forwards the press to the native overlay.
    fun notifyRightClicked() {
        _impl().clearHighlightsButtonPressed()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The view may still be unknown here. In that case onAddedToView performs the attach once
        // a view is set.
        viewReference.get()?.let { attachView() }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Undoes only the size-listener registration from attachView; the container and button
        // wiring stay as they are.
        viewReference.get()?.removeSizeListener(viewportListener)
    }

    override fun onSizesChanged(
        screenSizeInPx: Size,
        previewSizeInPx: Size,
        container: ViewGroup
    ) {
        // Screen and preview sizes are forwarded only to the view manager.
        overlayViewManager.onSizesChanged(screenSizeInPx, previewSizeInPx, container)
    }

    // Each of the three shared controllers is given the new container.
    override fun onContainerAdded(container: DataCaptureViewOverflowingContainer) {
        overlayViewManager.onContainerAdded(container)
        overlayContainer.onContainerAdded(container)
        progressController.onContainerAdded(container)
    }

    override fun onAddedToView(view: DataCaptureView) {
        // Replaces any view given at construction. If the overlay is not yet attached to a window,
        // onAttachedToWindow attaches it later.
        viewReference = WeakReference(view)

        if (isAttachedToWindow) {
            attachView()
        }
    }

    @proxy.ComponentAnnotation
    override fun _overlayImpl(): NativeDataCaptureOverlay = filterOverlay._overlayImpl()

    // Holds the overlay weakly, so once the overlay is collected, every button press is ignored.
    class ActionListener(overlay: BarcodeCountBasicOverlay) : OverlayViewManager.ButtonListener {
        private val ref: WeakReference<BarcodeCountBasicOverlay> = WeakReference(overlay)

        override fun onExitButtonPressed() {
            // Exit first resets the mode if it is still reachable, then informs the native
            // overlay, then clears the highlights.
            ref.get()?.let { overlay ->
                (overlay.countReference?.get())?.let { it.reset() }
                overlay._impl().exitButtonPressed()
                overlay.viewLazy.value?.clear()
            }
        }

        override fun onListButtonPressed() {
            ref.get()?.let { overlay -> overlay._impl().listButtonPressed() }
        }

        override fun onShutterButtonPressed() {
            ref.get()?.let { overlay -> overlay._impl().shutterButtonPressed() }
        }

        override fun onClearHighlightsButtonPressed() {
            ref.get()?.let { overlay -> overlay.notifyRightClicked() }
        }
    }

    // Target of the native overlay's callbacks, forwarding them to the owner's overlayListener and
    // listener. Tap events are dropped when the owner has been collected or has no listener.
    class ListListener(owner: BarcodeCountBasicOverlay) : BasicOverlayListener, BasicOverlayUiListener {
        private val ref: WeakReference<BarcodeCountBasicOverlay> = WeakReference(owner)

        override fun onScannedBarcodeTapped(overlay: BarcodeCountBasicOverlay, trackedBarcode: TrackedBarcode) {
            ref.get()?.overlayListener?.onScannedBarcodeTapped(overlay, trackedBarcode)
        }

        override fun brushForUnscannedBarcode(
            overlay: BarcodeCountBasicOverlay,
            trackedBarcode: TrackedBarcode
        ): Brush? {
            // Brush lookups return null once the owner is gone. Otherwise the listener's brush
            // wins, and the brush configured on the overlay is the fallback. For example, a
            // listener returning null for an unscanned barcode yields the overlay's unscanned
            // brush, or null if none is set.
            val owner = ref.get() ?: return null
            return owner.overlayListener?.brushForUnscannedBarcode(overlay, trackedBarcode)
                ?: overlay._impl().unscannedBrush?.let { Brush.wrap(it) }
        }

        override fun brushForScannedBarcode(
            overlay: BarcodeCountBasicOverlay,
            trackedBarcode: TrackedBarcode
        ): Brush? {
            val owner = ref.get() ?: return null
            return owner.overlayListener?.brushForScannedBarcode(overlay, trackedBarcode)
                ?: overlay._impl().scannedBrush?.let { Brush.wrap(it) }
        }

        override fun onUnscannedBarcodeTapped(overlay: BarcodeCountBasicOverlay, trackedBarcode: TrackedBarcode) {
            ref.get()?.overlayListener?.onUnscannedBarcodeTapped(overlay, trackedBarcode)
        }

        override fun brushForBarcodeNotInList(
            overlay: BarcodeCountBasicOverlay,
            trackedBarcode: TrackedBarcode
        ): Brush? {
            val owner = ref.get() ?: return null
            return owner.overlayListener?.brushForBarcodeNotInList(overlay, trackedBarcode)
                ?: overlay._impl().notInListBrush?.let { Brush.wrap(it) }
        }

        override fun onListButtonTapped(overlay: BarcodeCountBasicOverlay) {
            // Button taps are reported with the owner, not the overlay argument.
            ref.get()?.let { owner -> owner.listener?.onListButtonTapped(owner) }
        }

        override fun onExitButtonTapped(overlay: BarcodeCountBasicOverlay) {
            ref.get()?.let { owner -> owner.listener?.onExitButtonTapped(owner) }
        }

        override fun onBarcodeNotInListTapped(overlay: BarcodeCountBasicOverlay, trackedBarcode: TrackedBarcode) {
            ref.get()?.overlayListener?.onBarcodeNotInListTapped(overlay, trackedBarcode)
        }

        override fun onFilteredBarcodeTapped(overlay: BarcodeCountBasicOverlay, filteredBarcode: TrackedBarcode) {
            ref.get()?.overlayListener?.onFilteredBarcodeTapped(overlay, filteredBarcode)
        }
    }
}
