/*
 * Keeps one overlay view per tracked barcode identifier by wrapping the view the host supplies in
 * an invisible FrameLayout container, attaching it through the host and recording it as an
 * Augmentation. Each round, updateAugmentations removes entries first, then adds new ones, then
 * updates existing ones, and rebuilds trackedIds from the add and update lists only. A view,
 * anchor or offset set per identifier through setView, setAnchor or setOffset wins over the host's
 * answer and survives re-creation until that identifier is removed or cleared. Subclasses react
 * through the open on* hooks.
 */
package com.belritra.datacapture.barcode.internal.module.tracking.ui.overlay

import android.view.View
import android.widget.FrameLayout
import androidx.annotation.MainThread
import com.belritra.datacapture.barcode.Augmentation
import com.belritra.datacapture.barcode.OverlayTransformer
import com.belritra.datacapture.barcode.PointUtils
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.common.geometry.Anchor
import com.belritra.datacapture.core.common.geometry.MeasureUnit
import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.common.geometry.PointWithUnit
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.common.geometry.Size2
import com.belritra.datacapture.core.common.geometry.pointWithUnit
import com.belritra.datacapture.core.internal.sdk.b_2
import com.belritra.datacapture.core.internal.sdk.common.geometry.GeometryConverter
import com.belritra.datacapture.core.internal.sdk.extensions.toPixels

internal open class AugmentationManager(val host: AugmentationHost) {

    companion object {
        private val DEFAULT_ANCHOR = Anchor.CENTER
        /**
         * A zero offset in fraction units places the view exactly on its anchor point when neither
         * the manager nor the host supplies an offset.
         */
        private val DEFAULT_OFFSET = pointWithUnit(0f, 0f, MeasureUnit.FRACTION)
    }

    interface AugmentationFactory {
        fun createAugmentationManager(host: AugmentationHost): AugmentationManager
    }

    /**
     * The manager reaches the overlay only through this host: for views, anchors and offsets per
     * barcode, for attaching and detaching containers, for coordinate transforms and for
     * scheduling.
     */
    interface AugmentationHost {
        fun transformPoint(point: Point): Point
        fun transformQuadrilateral(quadrilateral: Quadrilateral): Quadrilateral
        fun getAugmentationView(trackedBarcode: TrackedBarcode): View?
        fun getAnchor(trackedBarcode: TrackedBarcode): Anchor?
        fun getOffset(trackedBarcode: TrackedBarcode, view: View): PointWithUnit?
        fun attachView(view: View)
        fun detachView(view: View)
        fun postDelayed(delayMillis: Long, action: () -> Unit)
        fun runOnLayout(action: () -> Unit)
    }

    /**
     * Holds the identifiers from the latest add and update lists; setView ignores any identifier
     * outside this set.
     */
    private val trackedIds = mutableSetOf<Int>()
    private val augmentationMap = mutableMapOf<Int, Augmentation>()
    /**
     * A stored null still falls through to the host's view in addAugmentation because of the elvis
     * operator.
     */
    private val views = mutableMapOf<Int, View?>()
    private val anchors = mutableMapOf<Int, Anchor>()
    private val offsets = mutableMapOf<Int, PointWithUnit>()

    protected val augmentations: Map<Int, Augmentation> get() = augmentationMap

    internal fun resolveViewPosition(anchorPoint: Point, offset: PointWithUnit, viewSize: Size2, containerSize: Size2): Point {
        // The !! throws if no application context is available; fractional offsets are scaled by
        // the view's own size, other units by this density.
        val density = b_2.getApplicationContext()!!.getResources().displayMetrics.density
        val offsetPoint = Point(
            offset.x.toPixels(viewSize.width, density),
            offset.y.toPixels(viewSize.height, density)
        )
        // Offset is added to the anchor point and then clamped to the container's size, for example
        // an anchor at 10,10 with an offset of -20,0 pixels lands at x = 0.
        val finalCoordinate = Point(offsetPoint.x + anchorPoint.x, offsetPoint.y + anchorPoint.y)
        val clamped = com.belritra.datacapture.barcode.PointUtils.clampToSize(
            finalCoordinate,
            GeometryConverter.convert(containerSize)
        )
        return clamped
    }

    @MainThread
    open fun onAttach() {}

    @MainThread
    open fun onDetach() {}

    internal fun getViewSize(view: View?): Size2 {
        if (view == null) {
            return GeometryConverter.empty()
        }
        return Size2(view.width.toFloat(), view.height.toFloat())
    }

    @MainThread
    open fun onTransformationChanged(transformation: OverlayTransformer) {}

    open fun onAugmentationAdded(augmentation: Augmentation) {}

    @MainThread
    private fun addAugmentation(trackedBarcode: TrackedBarcode) {
        // A view from the host is not stored in views, so each re-creation asks the host again.
        var view = views.get(trackedBarcode.identifier) ?: host.getAugmentationView(trackedBarcode)
        if (view == null) {
            return
        }
        // Precedence is the value set on the manager, then the host's answer, then the center
        // anchor.
        val anchor = anchors.get(trackedBarcode.identifier) ?: host.getAnchor(trackedBarcode) ?: DEFAULT_ANCHOR
        val offset = offsets.get(trackedBarcode.identifier) ?: host.getOffset(trackedBarcode, view) ?: DEFAULT_OFFSET

        // Force recreation if already exists
        augmentationMap.get(trackedBarcode.identifier)?.let { augmentation ->
            removeAugmentation(augmentation)
        }

        // Wrap pre-built view in FrameLayout
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        val container = FrameLayout(view.context).apply {
            this.layoutParams = layoutParams
            visibility = View.INVISIBLE
        }
        // A view reused from the views map can be added again because removeAugmentation has
        // already emptied its old container; addView throws if the view still has a parent.
        container.addView(view)

        host.attachView(container)

        val augmentation = Augmentation(trackedBarcode, container, offset, anchor)
        augmentationMap.put(trackedBarcode.identifier, augmentation)
        onAugmentationAdded(augmentation)
    }

    @MainThread
    open fun setView(trackedBarcode: TrackedBarcode, view: View?) {
        // Passing null stores null and falls back to the host's view; if the host also returns
        // null, addAugmentation returns early and any existing augmentation is left in place.
        if (trackedIds.contains(trackedBarcode.identifier)) {
            views.put(trackedBarcode.identifier, view)
            addAugmentation(trackedBarcode)
        }
    }

    @MainThread
    fun setAnchor(trackedBarcode: TrackedBarcode, anchor: Anchor) {
        anchors.put(trackedBarcode.identifier, anchor)
        // This updates the live augmentation without re-creating it, and the stored value is
        // applied again whenever the augmentation is rebuilt.
        augmentationMap.get(trackedBarcode.identifier)?.anchor = anchor
    }

    @MainThread
    fun setOffset(trackedBarcode: TrackedBarcode, offset: PointWithUnit) {
        offsets.put(trackedBarcode.identifier, offset)
        augmentationMap.get(trackedBarcode.identifier)?.offset = offset
    }

    @MainThread
    fun updateAugmentations(
        add: Iterable<TrackedBarcode>,
        update: Iterable<TrackedBarcode>,
        remove: Iterable<Int>
    ) {
        // An identifier missing from both add and update drops out of trackedIds, but its
        // augmentation stays until it appears in remove or the augmentations are cleared.
        trackedIds.clear()
        // Removal comes first, so an identifier that is in both remove and add loses its stored
        // view, anchor and offset and is re-created from the host's answers.
        remove.forEach { trackIdentifier ->
            augmentationMap.remove(trackIdentifier)?.let { removeAugmentation(it) }
            anchors.remove(trackIdentifier)
            offsets.remove(trackIdentifier)
            views.remove(trackIdentifier)
        }
        add.forEach { trackedBarcode ->
            addAugmentation(trackedBarcode)
            trackedIds.add(trackedBarcode.identifier)
        }
        update.forEach { trackedBarcode ->
            val augmentation = augmentationMap.get(trackedBarcode.identifier)
            // When the host returned no view earlier, the barcode has no augmentation, so each
            // update tries to create one again.
            if (augmentation == null) {
                addAugmentation(trackedBarcode)
            } else {
                augmentation.updateTrackedBarcode(trackedBarcode)
                onAugmentationUpdated(augmentation)
            }
            trackedIds.add(trackedBarcode.identifier)
        }
    }

    open fun onAugmentationUpdated(augmentation: Augmentation) {}

    open fun onAugmentationRemoved(augmentation: Augmentation) {}

    /**
     * The container is emptied and detached before release so that the wrapped view can later be
     * placed in a new container.
     */
    private fun removeAugmentation(augmentation: Augmentation) {
        augmentation.container?.let {
            it.removeAllViews()
            host.detachView(it)
        }
        augmentation.release()
        onAugmentationRemoved(augmentation)
    }

    @MainThread
    fun clearAugmentations() {
        // trackedIds is not cleared here, so setView can still re-create augmentations for
        // barcodes that are currently tracked.
        augmentationMap.forEach { it: Map.Entry<Int, Augmentation> ->
            removeAugmentation(it.value)
        }
        augmentationMap.clear()
        anchors.clear()
        offsets.clear()
        views.clear()
    }
}
