/*
 * Shows one Android view per tracked barcode over a camera preview, sorting barcodes into scanned,
 * unscanned and filtered-out groups. updateBarcodes merges each frame's changes into three
 * id-keyed maps on the calling thread. It then posts a task, delayed 33 ms, to the backing view;
 * under the lock that task creates or reuses views, sizes them and centres them on each barcode's
 * predicted location. Created views are cached by id along with the status and list membership
 * they were built with, so a view is rebuilt only when one of those changes. setTargetOverlay has
 * to be called, and then at least one updateBarcodes call has to run, before any view is
 * positioned, because updateViewPositions returns early while either overlay is null.
 */
package com.belritra.datacapture.barcode

import android.graphics.RectF
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.brush.Brush
import com.belritra.datacapture.barcode.count.capture.list.BarcodeCountCaptureListSession
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayStyle
import com.belritra.datacapture.barcode.internal.module.tracking.ui.overlay.OrientedSize
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.common.geometry.Size2
import com.belritra.datacapture.core.internal.sdk.common.geometry.toPoint
import com.belritra.datacapture.core.ui.DataCaptureView
import java.lang.ref.WeakReference
import kotlin.math.min
import yg.dp

class TrackedBarcodeViewOverlay(
    backingView: ViewGroup,
    view: DataCaptureView?,
    style: NativeBarcodeCountBasicOverlayStyle,
    dotBrushProvider: (TrackedBarcode, ScanStatus, ListMembership) -> Brush,
    filteredBrushProvider: () -> Brush,
    onBarcodeViewClickedListener: (TrackedBarcode, ScanStatus, ListMembership) -> Unit,
) {
    /**
     * These bounds clamp the side of a square dot view: a smaller quad side below minViewSize
     * gives minViewSize, and one above maxViewSize gives maxViewSize.
     */
    companion object {
        private val minViewSize = 16f.dp
        private val maxViewSize = 32f.dp
    }

    private var frameId: Long = 0
    /**
     * sourceOverlay trails targetOverlay: it is copied from targetOverlay at the end of each
     * updateBarcodes call, and updateViewPositions maps from source to target.
     */
    private var sourceOverlay: OrientedSize? = null
    private var targetOverlay: OrientedSize? = null
    private val onBarcodeViewClicked = onBarcodeViewClickedListener
    /**
     * A barcode's status comes from which of these maps holds its id, checked in scanned,
     * unscanned, filtered order.
     */
    private val scannedBarcodes = mutableMapOf<Int, TrackedBarcode>()
    private val unscannedBarcodes = mutableMapOf<Int, TrackedBarcode>()
    private val filteredBarcodes = mutableMapOf<Int, TrackedBarcode>()
    /**
     * Both views are held weakly, and every use goes through get(), so once a view is gone the
     * work that needs it is skipped.
     */
    private val dataCaptureView = WeakReference(view)
    private val backingView = WeakReference(backingView)

    // Barcode id -> view currently attached
    private val barcodeViews = mutableMapOf<Int, View>()

    private val viewFactory = CountBasicOverlayFactory(style, dotBrushProvider)
    // Created views by barcode id, kept for reuse
    private val barcodeViewCache = mutableMapOf<Int, View>()
    // Status and list membership each cached view was created with
    private val barcodeViewCacheStates = mutableMapOf<Int, Pair<ScanStatus, ListMembership>>()
    private val filteredViewFactory = BrushViewFactory(filteredBrushProvider)

    /**
     * This is read only when a view is created; while it is false every new view gets
     * NOT_USING_LIST, whatever the session holds.
     */
    private var usingList = false

    /**
     * This is replaced on each attachSession call, and membership is a linear search by
     * identifier.
     */
    private var sessionBarcodes: List<TrackedBarcode>? = null

    private val lock = Object()

    fun setTargetOverlay(width: Int, height: Int, orientation: Int) {
        targetOverlay = OrientedSize(Size2(width, height), orientation)
    }

    /**
     * Recognized changes arrive already classified by the caller, but the unrecognized and
     * filtered inputs are full snapshots, so classifyBarcodes diffs them against the stored maps.
     */
    fun updateBarcodes(
        frameId: Long,
        addedRecognizedBarcodes: List<TrackedBarcode>,
        removedRecognizedBarcodeIds: List<Int>,
        updatedRecognizedBarcodes: List<TrackedBarcode>,
        unrecognizedBarcodes: List<TrackedBarcode>,
        filteredBarcodes: Map<Int, TrackedBarcode>,
    ) {
        // Set recognized barcodes changes
        val recognizedChanges = BarcodeChanges().setChanges(
            addedRecognizedBarcodes,
            updatedRecognizedBarcodes,
            removedRecognizedBarcodeIds,
        )
        applyChanges(scannedBarcodes, recognizedChanges)
        // Set unrecognized barcodes changes
        val unrecognizedChanges = BarcodeChanges().classifyBarcodes(unrecognizedBarcodes, this.unscannedBarcodes)
        applyChanges(this.unscannedBarcodes, unrecognizedChanges)
        // Set filtered barcodes changes
        val filteredChanges = BarcodeChanges()
            .classifyBarcodes(filteredBarcodes.values.toList(), this.filteredBarcodes)
        applyChanges(this.filteredBarcodes, filteredChanges)

        // If the backing view is already gone, the view update is dropped even though the maps
        // above have changed.
        backingView.get()?.postDelayed({
            // A new frame: remember its id
            if (this.frameId != frameId) {
                this.frameId = frameId
            }

            val addedBarcodes = recognizedChanges.added +
                    unrecognizedChanges.added +
                    filteredChanges.added
            val updatedBarcodes = recognizedChanges.updated +
                    unrecognizedChanges.updated +
                    filteredChanges.updated
            val removedBarcodeIds = recognizedChanges.removedIds +
                    unrecognizedChanges.removedIds +
                    filteredChanges.removedIds

            // The lock keeps attachSession from swapping sessionBarcodes while membership is being
            // checked.
            synchronized(lock) {
                addOrUpdateViews(addedBarcodes, updatedBarcodes, removedBarcodeIds)
                // Filtered barcodes are left out here because updateFilteredLayouts sizes them to
                // their full bounding rectangle, not to a clamped square.
                updateLayoutParams(recognizedChanges.updated + unrecognizedChanges.updated)
                updateFilteredLayouts(filteredChanges.updated)
                // Positions are set last, after views are attached and resized, so that centering
                // reads each view's current size.
                updateViewPositions()
            }
        }, 33L)

        // On the next call, the transform maps from the overlay that is current now.
        if (sourceOverlay != targetOverlay) {
            sourceOverlay = targetOverlay
        }
    }

    fun attachSession(session: BarcodeCountCaptureListSession) {
        synchronized(lock) {
            sessionBarcodes = session.trackedBarcodes()
            session.markRead()
        }
    }

    /**
     * Only cached views are resized; an id with no cached view is skipped.
     */
    private fun updateLayoutParams(updatedBarcodes: List<TrackedBarcode>) {
        updatedBarcodes.forEach {
            val rawRect = boundingRect(it.location)
            // Use the smaller side of the quad, clamped to the min/max view size.
            val minSize = min(rawRect.width(), rawRect.height()).coerceIn(minViewSize, maxViewSize)
            barcodeViewCache[it.identifier]?.layoutParams =
                FrameLayout.LayoutParams(minSize.toInt(), minSize.toInt())
        }
    }

    private fun addOrUpdateViews(
        addedBarcodes: List<TrackedBarcode>,
        updatedBarcodes: List<TrackedBarcode>,
        removedBarcodeIds: List<Int>,
    ) {
        // These are the ids to detach: reported removals, plus every attached view whose id is
        // missing from this frame's updated list. For example, attached {1,2,3}, updated [1] and
        // removed [4] give {2,3,4}.
        val addRemoveIds = removedBarcodeIds + (barcodeViews.keys - updatedBarcodes.map { it.identifier }.toSet())
        removeViewsForIds(addRemoveIds.toSet())

        addedBarcodes.forEach {
            val parentView = backingView.get() ?: return@forEach
            val context = parentView.context ?: return@forEach
            // The maps were updated before this task was posted, so an added barcode is normally
            // found in one of them.
            val state = when {
                scannedBarcodes.containsKey(it.identifier) -> ScanStatus.SCANNED
                unscannedBarcodes.containsKey(it.identifier) -> ScanStatus.UNSCANNED
                filteredBarcodes.containsKey(it.identifier) -> ScanStatus.FILTERED_OUT
                else -> ScanStatus.UNKNOWN
            }
            val listMembership = when {
                !usingList -> ListMembership.NOT_USING_LIST
                sessionBarcodes?.any { bcode -> bcode.identifier == it.identifier } == true -> ListMembership.IN_LIST
                else -> ListMembership.NOT_IN_LIST
            }
            // Check the cache to recycle view instance
            if (barcodeViewCacheStates.put(it.identifier, state to listMembership) != (state to listMembership)) {
                barcodeViewCache.remove(it.identifier)
            }
            val barcodeView = barcodeViewCache.getOrPut(it.identifier) {
                when {
                    // A filtered view takes the whole bounding rectangle, unclamped.
                    state == ScanStatus.FILTERED_OUT -> {
                        val widthHeight = boundingRect(it.location)
                        val size =
                            Size(widthHeight.width().toInt(), widthHeight.height().toInt())
                        filteredViewFactory.createView(context, size)
                    }

                    else -> {
                        val rawRect = boundingRect(it.location)
                        // Use the smaller side of the quad, clamped to the min/max view size.
                        val size =
                            min(rawRect.width(), rawRect.height()).coerceIn(minViewSize, maxViewSize)
                                .toInt()
                        viewFactory.createView(
                            context,
                            state,
                            listMembership,
                            it,
                            size,
                            onBarcodeViewClicked
                        )
                    }
                }
            }
            // The id is recorded as attached right away, while addView itself is posted to the
            // view's queue.
            barcodeViews[it.identifier] = barcodeView

            backingView.get()?.post { backingView.get()?.addView(barcodeView) }
        }
    }

    /**
     * Added entries overwrite entries with the same id, then removals run. An update for an id
     * that is not already present is ignored rather than inserted.
     */
    private fun applyChanges(
        barcodes: MutableMap<Int, TrackedBarcode>,
        barcodeChanges: BarcodeChanges,
    ) {
        barcodes += barcodeChanges.added.associateBy(TrackedBarcode::identifier)
        barcodeChanges.removedIds.forEach { barcodes -= it }
        barcodeChanges.updated.forEach {
            if (barcodes.containsKey(it.identifier)) {
                barcodes[it.identifier] = it
            }
        }
    }

    /**
     * Ids leave barcodeViews at once, but removeView is posted. The cached views stay, so a
     * barcode that comes back can reuse its view.
     */
    private fun removeViewsForIds(barcodeIds: Set<Int>) {
        val removedViews = mutableListOf<View>()
        barcodeIds.forEach { barcodeId ->
            barcodeViews.remove(barcodeId)?.also {
                removedViews.add(it)
            }
        }
        backingView.get()?.post {
            removedViews.forEach {
                backingView.get()?.removeView(it)
            }
        }
    }

    fun setUsingList(value: Boolean) {
        usingList = value
    }

    private fun updateViewPositions() {
        val source = sourceOverlay ?: return
        val target = targetOverlay ?: return
        // Maps locations from the source overlay to the target overlay.
        val transformer = OverlayTransformer.create(
            source,
            target
        )
        // A view whose id is in none of the three maps keeps its last position.
        barcodeViews.forEach { (id, view) ->
            // get the location from scanned, unscanned and filtered barcodes
            val barcode = scannedBarcodes[id] ?: unscannedBarcodes[id] ?: filteredBarcodes[id] ?: return@forEach
            val quadLocation = barcode.impl().predictedLocationIgnoringLicense
            // Map to view coordinates while the data capture view is still available.
            val viewLocation = dataCaptureView.get()?.mapFrameQuadrilateralToView(quadLocation) ?: quadLocation

            val centerLocation = transformer(viewLocation)
            val sortedPoints = arrayOf(
                centerLocation.topRight,
                centerLocation.topLeft,
                centerLocation.bottomLeft,
                centerLocation.bottomRight,
            )
            // Calculate center point of the quad
            val centerPoint = Point(
                sortedPoints.fold(0f) { sum, point -> sum + point.x } / sortedPoints.size,
                sortedPoints.fold(0f) { sum, point -> sum + point.y } / sortedPoints.size,
            )
            // Current size of the view, as a point
            val viewSize =
                barcodeViews[barcode.identifier]?.let { Size2(it.width, it.height).toPoint() }
                    ?: Point(0f, 0f)
            // Position the view relative to the center point.
            val adjusted = PointUtils.centeredOrigin(centerPoint, viewSize)
            view.x = adjusted.x.toFloat()
            view.y = adjusted.y.toFloat()
        }
    }

    /**
     * Gets the bounding rectangle of a quadrilateral, in view coordinates.
     */
    private fun boundingRect(quadrilateral: Quadrilateral): RectF {
        val localQuadrilateral = toViewQuadrilateral(quadrilateral)
        // With no data capture view, the result is an empty rectangle. Dot views then fall to
        // minViewSize, and filtered views get size 0.
        if (dataCaptureView.get() == null) {
            return RectF(0f, 0f, 0f, 0f)
        }
        val xs = listOf(
            localQuadrilateral.topLeft.x,
            localQuadrilateral.topRight.x,
            localQuadrilateral.bottomLeft.x,
            localQuadrilateral.bottomRight.x,
        )
        val ys = listOf(
            localQuadrilateral.topLeft.y,
            localQuadrilateral.topRight.y,
            localQuadrilateral.bottomLeft.y,
            localQuadrilateral.bottomRight.y,
        )
        // Each list always has four entries, so minOrNull and maxOrNull never return null here.
        val left = xs.minOrNull()!!
        val top = ys.minOrNull()!!
        val right = xs.maxOrNull()!!
        val bottom = ys.maxOrNull()!!
        return RectF(left, top, right, bottom)
    }

    /**
     * Only cached views that are TrackedBarcodeView are touched. Each is resized to the bounding
     * rectangle and given the quad in view coordinates.
     */
    private fun updateFilteredLayouts(updatedBarcodes: List<TrackedBarcode>) {
        updatedBarcodes.forEach {
            val view = barcodeViewCache[it.identifier] as? TrackedBarcodeView ?: return@forEach
            val boundingRect = boundingRect(it.location)
            view.layoutParams = FrameLayout.LayoutParams(
                boundingRect.width().toInt(),
                boundingRect.height().toInt(),
            )
            view.setQuadrilateral(toViewQuadrilateral(it.location))
        }
    }

    private fun toViewQuadrilateral(quad: Quadrilateral): Quadrilateral {
        // With no data capture view, the frame quad is returned as is, matching the fallback in
        // updateViewPositions.
        val d = dataCaptureView.get() ?: return quad
        return Quadrilateral(
            d.mapFramePointToView(quad.topLeft),
            d.mapFramePointToView(quad.topRight),
            d.mapFramePointToView(quad.bottomRight),
            d.mapFramePointToView(quad.bottomLeft),
        )
    }

    /**
     * This detaches the views only; the view cache and the three barcode maps are left as they
     * are.
     */
    fun removeAllViews() {
        removeViewsForIds(barcodeViews.keys.toSet())
    }

    /**
     * Each instance is filled once by setChanges or classifyBarcodes and returns itself, so it can
     * be built in a single chained expression.
     */
    class BarcodeChanges {
        var added: List<TrackedBarcode> = emptyList()
        var updated: List<TrackedBarcode> = emptyList()
        var removedIds: List<Int> = emptyList()

        // Sets the changes as reported
        fun setChanges(
            addedBarcodes: List<TrackedBarcode>,
            updatedBarcodes: List<TrackedBarcode>,
            removedBarcodeIds: List<Int>,
        ): BarcodeChanges {
            this.added = addedBarcodes
            this.removedIds = removedBarcodeIds
            this.updated = updatedBarcodes
            return this
        }

        // Detect new changes in barcodes by comparing with stored
        fun classifyBarcodes(
            barcodes: List<TrackedBarcode>,
            accumulated: Map<Int, TrackedBarcode>,
        ): BarcodeChanges {
            // For example, accumulated ids {1,2} and incoming ids [2,3] give added [3], updated
            // [2] and removedIds [1].
            val parts = barcodes.groupBy {
                accumulated.containsKey(it.identifier)
            }
            val ids = barcodes.map { it.identifier }

            this.added = parts[false] ?: emptyList()
            this.removedIds = accumulated.keys.minus(ids.toSet()).toList()
            this.updated = parts[true] ?: emptyList()
            return this
        }
    }
}
