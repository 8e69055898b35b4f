/*
 * Draws a clickable circular dot for a tracked barcode, styled by a brush that is picked from the
 * current scan status and list membership. Setting either state asks brushProvider for a brush,
 * copies its colors and stroke width into two paints, recomputes the radii and redraws.
 * onSizeChanged supplies the center those radii depend on. Clicks report the selected barcode and
 * the current state through the change callback, but only while a brush is set.
 */
package com.belritra.datacapture.barcode

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.brush.Brush
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode

@SuppressLint("ViewConstructor")
internal class DotOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : View(context, attrs, defStyleAttr),
    CountListener {

    private var trackedBarcode: TrackedBarcode? = null

    private var hasBrush: Boolean = false
    private var center: Float = 0F
    private var fillRadius: Float = 0F
    private var strokeRadius: Float = 0F
    private val fillPaint: Paint = Paint().apply { style = Paint.Style.FILL }
    private val strokePaint: Paint = Paint().apply { style = Paint.Style.STROKE }

    private var scanStatus: ScanStatus = ScanStatus.UNKNOWN
    private var listMembership: ListMembership = ListMembership.NOT_USING_LIST

    @Suppress("MemberVisibilityCanBePrivate")
    var brushProvider: (ScanStatus, ListMembership) -> Brush? =
        { _, _ -> null }
    private var barcodeChangeCallback: (TrackedBarcode, ScanStatus, ListMembership) -> Unit = { _, _, _ -> }

    init {
        isClickable = true
        isFocusable = true
        setOnClickListener {
            // A tap with no brush or no selected barcode does nothing.
            if (hasBrush) {
                trackedBarcode?.let { trackedBarcode ->
                    barcodeChangeCallback(trackedBarcode, scanStatus, listMembership)
                }
            }
        }
    }

    override fun onTrackedBarcodeSelected(trackedBarcode: TrackedBarcode?) {
        this.trackedBarcode = trackedBarcode
    }

    override fun setBarcodeChangeCallback(callback: (TrackedBarcode, ScanStatus, ListMembership) -> Unit) {
        barcodeChangeCallback = callback
    }

    override fun setListMembership(value: ListMembership) {
        listMembership = value
        updateBrush()
    }

    override fun setScanStatus(value: ScanStatus) {
        scanStatus = value
        updateBrush()
    }

    // Without a brush for the current state the dot is neither drawn nor clickable.
    private fun updateBrush() {
        brushProvider(scanStatus, listMembership)?.let {
            hasBrush = true
            fillPaint.color = it.fillColor
            strokePaint.color = it.strokeColor
            strokePaint.strokeWidth = it.strokeWidth
            // Example: a 24 px wide view gives center 12. With stroke width 2 the stroke circle
            // has radius 11, so the stroke's outer edge reaches 12, and the fill radius is 10,
            // where the stroke's inner edge begins.
            strokeRadius = center - it.strokeWidth / 2F
            fillRadius = center - it.strokeWidth
        }
            ?: run {
                hasBrush = false
            }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (hasBrush) {
            // The stroke is drawn first, and the fill radius stops at the stroke's inner edge, so
            // the two rings do not overlap.
            canvas.drawCircle(center, center, strokeRadius, strokePaint)
            canvas.drawCircle(center, center, fillRadius, fillPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only the width is used, so the dot is centered at w/2 on both axes. The radii are
        // recomputed here because updateBrush may have run while center was still 0, which gives
        // negative radii.
        center = w / 2F
        strokeRadius = center - strokePaint.strokeWidth / 2F
        fillRadius = center - strokePaint.strokeWidth
    }
}
