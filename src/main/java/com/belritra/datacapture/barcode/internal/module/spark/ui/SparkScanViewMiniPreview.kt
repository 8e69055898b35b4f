/*
 * Shows a small rounded panel in the top-right corner of a container, holding its own
 * DataCaptureView on the shared capture context, and can widen it to show an error banner. The
 * panel starts invisible. show builds a fresh capture view, attaches every remembered overlay and
 * resets size and error, while hide hides the panel and detaches the view. Overlays added while
 * hidden are kept and attached on the next show. addToContainer must run before the resizing
 * methods, because they cast the current layout params.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.belritra.datacapture.barcode.BarcodeDimens
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.common.geometry.Anchor
import com.belritra.datacapture.core.common.geometry.MeasureUnit
import com.belritra.datacapture.core.common.geometry.pointWithUnit
import com.belritra.datacapture.core.ui.DataCaptureView
import com.belritra.datacapture.core.ui.LogoStyle
import overlay.OverlayListener

@SuppressLint("ViewConstructor")
internal class SparkScanViewMiniPreview(
    context: Context,
    private val dataCaptureContext: DataCaptureContext
) : RelativeLayout(context) {

    /**
     * Replaced by a new instance on every show; after hide it still refers to the detached view.
     */
    private var dataCaptureView: DataCaptureView? = null

    private var errorView: View? = null

    /**
     * Remembered overlays, without duplicates, reapplied to each new capture view in show.
     */
    private var overlays = ArrayList<OverlayListener>()

    init {
        val radius = BarcodeDimens.fontSize
        background = GradientDrawable().apply {
            cornerRadius = radius
            shape = GradientDrawable.RECTANGLE
        }
        clipToOutline = true

        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        // Starting invisible lets the first show pass its early-return check and create the
        // capture view.
        visibility = INVISIBLE
    }

    fun clearErrorAndResize() {
        errorView?.let {
            removeView(it)
            errorView = null
        }
        // Casts to RelativeLayout params, so the panel must already be placed by addToContainer.
        // The width goes back to panelWidth after showError set it to MATCH_PARENT.
        val layoutParams = layoutParams as LayoutParams
        layoutParams.width = BarcodeDimens.panelWidth
        setLayoutParams(layoutParams)
        this.dataCaptureView?.let {
            animateScale(it, enlarge = false)
        }
    }

    fun addToContainer(container: ViewGroup) {
        val sparkScanViewMiniPreviewLayoutParams = LayoutParams(
            BarcodeDimens.panelWidth,
            BarcodeDimens.panelHeight,
        ).also {
            // Inside also, id is this panel's view id, not a field of the params.
            id = 100001
            it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            it.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            it.topMargin = BarcodeDimens.iconSize
            it.marginEnd = BarcodeDimens.iconPadding
        }
        container.addView(this, sparkScanViewMiniPreviewLayoutParams)
    }

    fun addOverlay(overlay: OverlayListener) {
        if (overlays.contains(overlay)) return
        // With no capture view yet, the overlay is only stored and gets attached on the next show.
        this.dataCaptureView?.addOverlay(overlay)
        overlays.add(overlay)
    }

    private fun animateScale(dataCaptureView: DataCaptureView, enlarge: Boolean) {
        // X scale is 1.15 when enlarge is true and 1.2 otherwise, while Y is always 1.2; duration
        // 0 applies it at once.
        val scale = if (enlarge) 1.15f else 1.2f
        dataCaptureView
            .animate()
            .scaleX(scale).scaleY(1.2f)
            .setDuration(0)
            .start()
    }

    @SuppressLint("InflateParams")
    fun showError(
        errorMessage: String
    ) {

        val layoutParams = layoutParams as LayoutParams
        layoutParams.width = LayoutParams.MATCH_PARENT
        layoutParams.marginStart = BarcodeDimens.iconPadding

        setLayoutParams(layoutParams)

        this.dataCaptureView?.let {
            animateScale(it, enlarge = true)
        }

        // Any earlier banner is removed first, so errorView always holds the only banner for
        // clearErrorAndResize to remove.
        this.errorView?.let { removeView(it) }
        // Inflated without a parent, so the layout params passed to addView below decide its size.
        val errorView = LayoutInflater.from(context).inflate(
            R.layout.spark_scan_error_feedback_layout,
            null
        ).also {
            it.findViewById<TextView>(R.id.spark_capture_error_feedback_message)
                .text = errorMessage
        }

        val layoutParams2 = LayoutParams(
            LayoutParams.MATCH_PARENT,
            BarcodeDimens.footerHeight
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            marginStart = BarcodeDimens.padding
            topMargin = BarcodeDimens.padding
            marginEnd = BarcodeDimens.padding
        }

        addView(errorView, layoutParams2)

        this.errorView = errorView
    }

    fun reset() {
        clearErrorAndResize()
    }

    fun removeOverlay(overlay: OverlayListener) {
        this.dataCaptureView?.removeOverlay(overlay)
        overlays.remove(overlay)
    }

    fun hide() {
        if (visibility == INVISIBLE) return

        this.visibility = INVISIBLE
        removeView(dataCaptureView)
    }

    fun show() {
        if (visibility == VISIBLE) return

        // A new view is built on each show rather than reusing the one hide detached. Zoom gesture
        // is turned off and the logo is offset by -0.05 of the view size on both axes from the
        // bottom-right anchor.
        this.dataCaptureView = DataCaptureView.newInstance(
            context,
            dataCaptureContext
        ).also {
            it.setZoomGesture(null)
            it.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            it.setLogoStyle(LogoStyle.MINIMAL)
            it.logoAnchor = Anchor.BOTTOM_RIGHT
            it.logoOffset = pointWithUnit(
                x = -0.05f,
                y = -0.05f,
                unit = MeasureUnit.FRACTION
            )
        }
        addView(dataCaptureView, LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        ))

        this.dataCaptureView?.let { view ->
            animateScale(view, enlarge = false)
            overlays.forEach {
                view.addOverlay(it)
            }
        }
        // Removes any leftover banner and restores the compact width before the panel becomes
        // visible.
        clearErrorAndResize()
        visibility = VISIBLE
    }
}
