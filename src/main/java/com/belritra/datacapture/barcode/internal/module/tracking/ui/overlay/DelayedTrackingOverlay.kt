/*
 * Positions augmentation views by polling instead of reacting to transformation changes. After
 * onAttach it sets each augmentation view's translation, then reposts itself through the host
 * every REFERENCE_DELAY until onDetach. A newly added view is positioned and made visible from a
 * layout-change listener. Each position starts from the tracked barcode's anchor point, which the
 * host maps to view coordinates, and is then resolved with the augmentation offset and the sizes
 * of the view and its parent.
 */
package com.belritra.datacapture.barcode.internal.module.tracking.ui.overlay

import android.view.View
import com.belritra.datacapture.barcode.OverlayTransformer
import com.belritra.datacapture.barcode.Augmentation as TrackedBarcodeAugmentation

internal class DelayedTrackingOverlay(
    host: AugmentationManager.AugmentationHost,
) : AugmentationManager(host) {

    class DelayedTrackingOverlayFactory : AugmentationManager.AugmentationFactory {
        override fun createAugmentationManager(
            host: AugmentationManager.AugmentationHost
        ): AugmentationManager {
            return DelayedTrackingOverlay(host)
        }
    }

    /**
     * Cleared by onAttach and set by onDetach; refreshAllViews refreshes and reposts only while it
     * is false, so after onDetach the pending post runs once, does nothing and ends the loop.
     */
    private var active = true
    private var transformation = OverlayTransformer.identity()

    /**
     * One lambda instance, so every postDelayed call reposts the same runnable.
     */
    private val refreshRunnable = {
        refreshAllViews()
    }

    override fun onTransformationChanged(transformation: OverlayTransformer) {
    }

    override fun onAugmentationAdded(augmentation: TrackedBarcodeAugmentation) {
        // Augmentations without a view get no listener and are never made visible here.
        val view = augmentation.view ?: return
        view.addOnLayoutChangeListener(
            SizeReadyLayoutListener(this) { view ->
                refreshView(augmentation)
                view.visibility = View.VISIBLE
            }
        )
    }

    override fun onAugmentationRemoved(augmentation: TrackedBarcodeAugmentation) {
        transformation = OverlayTransformer.identity()
    }

    override fun onAugmentationUpdated(augmentation: TrackedBarcodeAugmentation) {
    }

    override fun onAttach() {
        active = false
        host.postDelayed(REFERENCE_DELAY, refreshRunnable)
    }

    override fun onDetach() {
        active = true
    }

    private fun refreshAllViews() {
        if (!active) {
            for (augmentation in augmentations.values) {
                refreshView(augmentation)
            }
            host.postDelayed(REFERENCE_DELAY, refreshRunnable)
        }
    }

    private fun refreshView(augmentation: TrackedBarcodeAugmentation) {
        val view = augmentation.view ?: return
        val frameAnchorPoint = augmentation.trackedBarcode.impl()
            .getAnchorPositionIgnoringLicense(augmentation.anchor)
        // The anchor is taken in frame coordinates and needs the host mapping before it can be
        // compared with view sizes.
        val position = host.transformPoint(frameAnchorPoint)
        val xy = resolveViewPosition(
            position,
            augmentation.offset,
            getViewSize(view),
            getViewSize(view.parent as? View)
        )
        // Only translation is set, so repositioning on every tick does not change the view's
        // layout parameters.
        view.translationX = xy.x
        view.translationY = xy.y
    }

    private companion object {
        private const val REFERENCE_DELAY = 30L
    }
}
