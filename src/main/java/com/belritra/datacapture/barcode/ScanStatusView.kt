/*
 * Shows one barcode's scan status as an icon over a pulsing warning background, and reports taps
 * on it. Status and list membership arrive through the CountListener setters, and every change
 * reruns updateState to pick the icon and decide whether the background is visible. While the view
 * is attached, the background scales from 0.667 to full size over one second. Each finished pulse
 * starts the next one until detachment clears warningShown. A tap calls the registered callback
 * only if a barcode has been selected.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.ui.animation.EaseInOutSineInterpolator
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode

class ScanStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle), CountListener {

    /**
     * Default callback, so taps before setBarcodeChangeCallback do nothing.
     */
    private class NoOpTapListener : (TrackedBarcode, ScanStatus, ListMembership) -> Unit {
        override fun invoke(barcode: TrackedBarcode, scanStatus: ScanStatus, listMembership: ListMembership) {}
    }

    private lateinit var warningBackground: View
    private lateinit var icon: ImageView
    /**
     * Set by showWarning and cleared on detach. It keeps reattachment from starting a second loop
     * and lets the end action stop the loop.
     */
    private var warningShown: Boolean = false
    private var scanState: ScanStatus = ScanStatus.UNKNOWN
    private var listUsage: ListMembership = ListMembership.NOT_USING_LIST
    private var trackedBarcode: TrackedBarcode? = null
    private var onTapListener: ((TrackedBarcode, ScanStatus, ListMembership) -> Unit) = NoOpTapListener()

    /**
     * Children are added in this order so the icon draws above the warning background.
     */
    init {
        isClickable = true
        isFocusable = true
        setOnClickListener { view -> onViewClicked(view) }
        addWarningBackground()
        addIconView()
    }

    override fun setScanStatus(state: ScanStatus) {
        scanState = state
        updateState()
    }

    override fun setListMembership(listUsage: ListMembership) {
        this.listUsage = listUsage
        updateState()
    }

    override fun setBarcodeChangeCallback(listener: (TrackedBarcode, ScanStatus, ListMembership) -> Unit) {
        onTapListener = listener
    }

    override fun onTrackedBarcodeSelected(trackedBarcode: TrackedBarcode?) {
        this.trackedBarcode = trackedBarcode
    }

    private fun addWarningBackground(): View {
        warningBackground = View(context)
        warningBackground.setBackgroundResource(R.drawable.ic_barcode_unscanned_background)
        addView(
            warningBackground,
            FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
            }
        )

        return warningBackground
    }

    private fun addIconView() {
        icon = ImageView(context)
        icon.setImageResource(R.drawable.ic_barcode_scanned)
        icon.adjustViewBounds = true

        addView(
            icon,
            FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
            }
        )
    }

    /**
     * Example: SCANNED with WRONG membership picks the wrong icon and hides the background, while
     * UNSCANNED picks the unscanned icon and shows it.
     */
    private fun updateState() {
        // Any other status, UNKNOWN included, yields 0, which leaves the icon with no image.
        val stateRes = when (scanState) {
            ScanStatus.UNSCANNED -> R.drawable.ic_barcode_unscanned
            ScanStatus.SCANNED -> when (listUsage) {
                ListMembership.NOT_USING_LIST -> R.drawable.ic_barcode_scanned
                ListMembership.INTERSECTION -> R.drawable.ic_barcode_scanned
                ListMembership.WRONG -> R.drawable.ic_barcode_wrong
            }
            else -> 0
        }

        icon.setImageResource(stateRes)
        // The pulse keeps running either way; this only decides whether it can be seen.
        warningBackground.visibility = if (scanState == ScanStatus.UNSCANNED) View.VISIBLE else View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!warningShown) {
            showWarning()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        warningBackground.clearAnimation()
        // With the flag cleared, the end action of any finishing pulse stops the loop instead of
        // starting another one.
        warningShown = false
    }

    private fun animateWarning() {
        warningBackground.animate()
            .setInterpolator(EaseInOutSineInterpolator())
            .setDuration(WARNING_ANIMATION_DURATION)
            .scaleX(1.0f)
            .scaleY(1.0f)
            .withEndAction{ onScaleAnimationEnd() }
            .start()
    }

    // Restarts the pulse for as long as the warning is shown.
    private fun onScaleAnimationEnd() {
        if (warningShown) {
            showWarning()
        }
    }

    private fun onViewClicked(view: View) {
        // Taps are ignored until onTrackedBarcodeSelected supplies a non-null barcode.
        trackedBarcode?.let {
            onTapListener(it, scanState, listUsage)
        }
    }

    /**
     * Resetting to 0.667 before each pulse makes every run grow the background from two-thirds to
     * full size.
     */
    private fun showWarning() {
        warningShown = true
        warningBackground.scaleX = WARNING_ANIMATION_FROM_SCALE
        warningBackground.scaleY = WARNING_ANIMATION_FROM_SCALE
        animateWarning()
    }

    private companion object {
        const val WARNING_ANIMATION_DURATION = 1000L
        const val WARNING_ANIMATION_FROM_SCALE = 0.667f
    }

}
