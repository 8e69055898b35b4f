/*
 * Positions each augmentation's view at a point on its tracked barcode's predicted location. It
 * recomputes when an augmentation is added or updated and when the overlay transformation changes.
 * The predicted quadrilateral is mapped to view space by the host, then by an OverlayTransformer,
 * then reduced to one point for the augmentation's anchor and resolved with the offset and view
 * sizes. Positions live in PositionedView entries keyed by augmentation. Replacing a view or
 * removing an augmentation drops its entry, so the next update builds a new one around the current
 * view.
 */
package com.belritra.datacapture.barcode.internal.module.tracking.ui.overlay

import android.view.View
import com.belritra.datacapture.barcode.OverlayTransformer
import com.belritra.datacapture.barcode.PositionedView
import com.belritra.datacapture.barcode.Augmentation as TrackedBarcodeAugmentation
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.common.geometry.Anchor
import com.belritra.datacapture.core.common.geometry.Point

internal class TrackedBarcodeViewOverlay(
    host: AugmentationManager.AugmentationHost,
) : AugmentationManager(host) {

    class TrackingOverlayFactory : AugmentationManager.AugmentationFactory {
        override fun createAugmentationManager(
            host: AugmentationManager.AugmentationHost
        ): AugmentationManager {
            return TrackedBarcodeViewOverlay(host)
        }
    }

    /**
     * Entries are created lazily in updateAugmentationView and only for augmentations that have a
     * view at that moment.
     */
    private val viewsByAugmentation = mutableMapOf<TrackedBarcodeAugmentation, PositionedView>()

    override fun onTransformationChanged(transformation: OverlayTransformer) {
        augmentations.values.forEach { augmentation ->
            updateAugmentationView(augmentation, transformation)
        }
    }

    override fun onAugmentationAdded(augmentation: TrackedBarcodeAugmentation) {
        // Runs inside host.runOnLayout and uses the identity transformer, not the last one given
        // to onTransformationChanged.
        host.runOnLayout {
            augmentation.view?.visibility = View.VISIBLE
            updateAugmentationView(augmentation, OverlayTransformer.identity())
        }
    }

    override fun setView(trackedBarcode: TrackedBarcode, view: View?) {
        super.setView(trackedBarcode, view)

        // Looked up after super.setView; dropping the entry makes the next update wrap the new
        // view in a new PositionedView instead of keeping the old view.
        val augmentation = augmentations[trackedBarcode.identifier]
        if (augmentation != null) {
            viewsByAugmentation.remove(augmentation)
        }
    }

    override fun onAugmentationRemoved(augmentation: TrackedBarcodeAugmentation) {
        viewsByAugmentation.remove(augmentation)
    }

    override fun onAugmentationUpdated(augmentation: TrackedBarcodeAugmentation) {
        // Also uses the identity transformer, so only onTransformationChanged applies a
        // non-identity transform.
        updateAugmentationView(augmentation, OverlayTransformer.identity())
    }

    /**
     * Example: for TOP_CENTER with topLeft (0, 0) and topRight (100, 20), averagePoint gives (50,
     * 10), which resolveViewPosition then combines with the offset and the two view sizes.
     */
    private fun computeAnchorPoint(
        augmentation: TrackedBarcodeAugmentation,
        transformer: OverlayTransformer
    ): Point {
        val frameLocation = augmentation
            .trackedBarcode.impl().predictedLocationIgnoringLicense
        val location = transformer.transform(
            host.transformQuadrilateral(frameLocation)
        )
        return resolveViewPosition(
            when (augmentation.anchor) {
                Anchor.TOP_LEFT -> averagePoint(location.topLeft)
                Anchor.TOP_CENTER -> averagePoint(
                    location.topLeft,
                    location.topRight
                )
                Anchor.TOP_RIGHT -> averagePoint(location.topRight)
                // Left-edge and right-edge anchors take the midpoint of that edge's two corners.
                Anchor.CENTER_LEFT -> averagePoint(
                    location.topLeft,
                    location.bottomLeft
                )
                // Mean of the four corners, not the area centroid of the quadrilateral.
                Anchor.CENTER -> averagePoint(
                    location.topRight,
                    location.topLeft,
                    location.bottomLeft,
                    location.bottomRight
                )
                Anchor.CENTER_RIGHT -> averagePoint(
                    location.topRight,
                    location.bottomRight
                )
                Anchor.BOTTOM_LEFT -> averagePoint(location.bottomLeft)
                Anchor.BOTTOM_CENTER -> averagePoint(
                    location.bottomLeft,
                    location.bottomRight
                )
                Anchor.BOTTOM_RIGHT -> averagePoint(location.bottomRight)
            },
            augmentation.offset,
            getViewSize(augmentation.view),
            getViewSize(augmentation.view?.parent as? View)
        )
    }

    /**
     * Arithmetic mean of the given points; every call in this file passes one, two or four points,
     * so size is never zero here.
     */
    private fun averagePoint(vararg point: Point): Point {
        val x = point.map { it.x }.sum() / point.size
        val y = point.map { it.y }.sum() / point.size

        return Point(x, y)
    }

    private fun updateAugmentationView(
        augmentation: TrackedBarcodeAugmentation,
        transformer: OverlayTransformer
    ) {
        // Augmentations without a view are skipped and get no entry.
        val view = augmentation.view ?: return

        // A missing entry is created with a computed position; an existing entry keeps its
        // PositionedView and only has its position replaced.
        if (viewsByAugmentation[augmentation] == null) {
            viewsByAugmentation[augmentation] = PositionedView(
                view,
                computeAnchorPoint(augmentation, transformer)
            )
        }
        viewsByAugmentation[augmentation]?.position = computeAnchorPoint(
            augmentation,
            transformer
        )
    }
}
