/*
 * Image view that draws tag circles over a fit-centered image and, in edit mode, lets the user
 * add, drag and delete them by touch. Tag positions are stored as fractions of the displayed image
 * size: mapToImagePoint turns touches into that space, and onDraw turns them back into pixels with
 * the same scale and centering offsets. configure sets paints, radius and a copy of the locations,
 * then installs long-click and touch listeners that share state through selectedPoint,
 * activePoint, touchDownPoint, deleteArmed and hasMoved. A gesture starts with ACTION_DOWN and may
 * go through a long press and moves; ACTION_UP reports the outcome through the callbacks and
 * resets that state.
 */
package com.melrario.camera.posm

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import androidx.appcompat.widget.AppCompatImageView
import androidx.annotation.AttrRes
import com.melrario.camera.configuration.PosmConfig
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

class TappableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Tag added on ACTION_DOWN that waits to be reported on ACTION_UP; while set, it is drawn with
     * the highlight paint.
     */
    var selectedPoint: PointF? = null
    /**
     * Pixel position of the last down or drag event, used to measure movement against touchSlop.
     */
    var touchDownPoint: PointF? = null
    /**
     * Existing tag hit on ACTION_DOWN; it is the same PointF object held in tagLocations, so
     * changing it in place moves the list entry too.
     */
    var activePoint: PointF? = null
    /**
     * Set once a long press fires; only then do moves drag the tag, and only then does ACTION_UP
     * choose between delete and move.
     */
    var deleteArmed = false
    /**
     * Set when a move travels more than touchSlop pixels; it stops the long click from arming and
     * drops the active tag.
     */
    var hasMoved = false
    /**
     * Movement threshold in view pixels, compared with straight-line distance.
     */
    val touchSlop = 100
    /**
     * Tag centers as fractions of the displayed image width and height, so (0.5, 0.5) is the image
     * center.
     */
    var tagLocations: MutableList<PointF> = mutableListOf()
    var circleRadius = 75f
    val circlePaint = Paint()
    val highlightPaint = Paint()

    /**
     * Returns the drawable's intrinsic size, or (0, 0) when no drawable is set.
     */
    private fun getImageDimensions(): Pair<Float, Float> {
        val d = drawable
        return Pair(
            (d?.intrinsicWidth ?: 0).toFloat(),
            (d?.intrinsicHeight ?: 0).toFloat()
        )
    }

    /**
     * Maps view pixels to image fractions, with the image scaled uniformly to fit and centered.
     * Example: a 1000x500 image in a 500x500 view gives imgRatio 2 > vRatio 1 and scale 0.5, so it
     * is shown at 500x250 with yOff 125, and a touch at (250, 250) maps to (0.5, 0.5).
     */
    fun mapToImagePoint(touchX: Float, touchY: Float): PointF =
        with(getImageDimensions()) {
            val imgRatio = first / second
            val vRatio = width.toFloat() / height
            val scale = if (imgRatio > vRatio) width / first else height / second

            val w = first * scale
            val h = second * scale
            val xOff = (width - w) / 2f
            val yOff = (height - h) / 2f

            PointF(
                (touchX - xOff) / w,
                (touchY - yOff) / h
            )
        }

    /**
     * Listeners are installed only in edit mode; the colors, radius and tag list are applied in
     * every case, and the tag list is replaced by a copy of locations.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun configure(
        configuration: PosmConfig,
        locations: List<PointF>,
        onAddNewTag: (PointF) -> Unit,
        onDeleteTag: (PointF) -> Unit,
        onFinalDeleteTag: (PointF) -> Unit,
        onShowDeleteView: () -> Unit,
        onHideDeleteView: (Rect?) -> Boolean
    ) {
        circlePaint.color = ContextCompat.getColor(context, configuration.circleColor)
        circlePaint.style = Paint.Style.FILL

        // The highlight paint is the circle color with the configured alpha.
        highlightPaint.color = ColorUtils.setAlphaComponent(circlePaint.color, configuration.movingCircleAlpha)
        highlightPaint.style = Paint.Style.FILL

        circleRadius = configuration.circleRadius
        tagLocations = locations.toMutableList()
        invalidate()

        if (configuration.isEditModeEnabled) {
            // A long click can only be detected when the touch listener returned false on
            // ACTION_DOWN, which happens when an existing tag was hit.
            setOnLongClickListener {
                // detect long press to delete a POSM
                if (!hasMoved) {
                    // only delete tag if there was not tag move
                    activePoint?.let {
                        onDeleteTag(it)
                        onShowDeleteView()
                    }

                    // Armed even when no tag is active.
                    deleteArmed = true
                    true
                } else {
                    false
                }
            }

            setOnTouchListener { _, event ->
                val imagePoint = mapToImagePoint(event.x, event.y)

                // Builds the displayed image rectangle from the aspect ratios; it is the same
                // fit-and-center rectangle that mapToImagePoint assumes.
                val imgRatio = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight
                val vRatio = width.toFloat() / height
                val (w, h) = if (imgRatio > vRatio)
                    width.toFloat() to width / imgRatio
                else
                    height * imgRatio to height.toFloat()

                val left = (width - w) / 2
                val top = (height - h) / 2
                val rectF = RectF(left, top, w + left, h + top)

                // ignore outside image bounds
                if (!rectF.contains(event.x, event.y) && event.action != ACTION_UP) {
                    false
                } else {
                    when (event.action) {
                        ACTION_DOWN -> {
                            selectedPoint = tagLocations.find {
                                // The hit box reaches circleRadius pixels each way, turned into
                                // fractions by dividing by the view's width and height.
                                abs(it.x - imagePoint.x) <= circleRadius / width &&
                                        abs(it.y - imagePoint.y) <= circleRadius / height
                            }

                            // if touched existing POSM mark it as draggable else add new POSM
                            selectedPoint?.let {
                                // record down point to check if we are dragging
                                activePoint = it
                                // This pixel position is the origin of the slop check in
                                // ACTION_MOVE.
                                touchDownPoint = PointF(event.x, event.y)
                                selectedPoint = null
                                // not consumed, so the view can still detect the long press
                                return@setOnTouchListener false
                            } ?: run {
                                // The tag is drawn at once but reported to onAddNewTag only on
                                // ACTION_UP.
                                tagLocations.add(imagePoint)
                                selectedPoint = imagePoint
                                invalidate()
                            }
                        }
                        ACTION_MOVE -> {
                            // Example: with touchSlop 100, a move of 60 px right and 80 px down
                            // gives a distance of exactly 100, which is not greater, so the press
                            // survives.
                            touchDownPoint?.let {
                                // moving beyond the slop cancels the pending long press
                                val movedDistance =
                                    sqrt((event.x - it.x).pow(2) + (event.y - it.y).pow(2))
                                if (movedDistance > touchSlop) {
                                    hasMoved = true
                                    activePoint = null
                                }
                            }

                            // drag the long-pressed POSM
                            if (deleteArmed && !hasMoved) {
                                // Changes the list entry in place, so onDraw shows the circle at
                                // the finger.
                                activePoint?.apply {
                                    x = imagePoint.x
                                    y = imagePoint.y
                                }
                                // record last move down point to check if we are dragging
                                touchDownPoint = PointF(event.x, event.y)

                                // touchDownPoint follows each drag step, so only a jump above
                                // touchSlop between two events cancels the drag.
                                invalidate()
                            }
                        }
                        ACTION_UP -> {
                            // add or move existing POSM
                            // tap select pending
                            selectedPoint?.let {
                                // Confirms the tag created on this gesture's ACTION_DOWN.
                                onAddNewTag(it)
                                selectedPoint = null
                            } ?: run {
                                // move POSM when long press and drag
                                activePoint?.let {
                                    // A plain tap on an existing tag leaves deleteArmed false, so
                                    // nothing changes.
                                    if (deleteArmed) {
                                        // if fall in delete bounding area then delete else move
                                        val delete = onHideDeleteView(
                                            Rect(
                                                (event.x - circleRadius / 2).toInt(),
                                                (event.y - circleRadius / 2).toInt(),
                                                (event.x + circleRadius / 2).toInt(),
                                                (event.y + circleRadius / 2).toInt()
                                            )
                                        )

                                        // onHideDeleteView receives a square of side circleRadius
                                        // centered on the lift point, and its answer picks the
                                        // branch.
                                        if (delete) {
                                            tagLocations.remove(it)
                                            onFinalDeleteTag(it)
                                        } else {
                                            // The moved tag is reported with the coordinates
                                            // changed in place during the drag.
                                            onAddNewTag(it)
                                        }
                                    }
                                }
                            }

                            // Reset runs on every ACTION_UP; the null call to onHideDeleteView has
                            // its result ignored.
                            activePoint = null
                            deleteArmed = false
                            hasMoved = false
                            touchDownPoint = null
                            onHideDeleteView(null)
                            // Stops a pending long click from firing after release.
                            cancelLongPress()

                            invalidate()
                        }
                        else -> return@setOnTouchListener false
                    }

                    // Consuming the event keeps the view receiving the rest of the gesture.
                    true
                }
            }
        }
    }

    /**
     * Turns each fraction back into pixels with the same scale as mapToImagePoint; (0.5, 0.5) in a
     * 1000x500 image on a 500x500 view is drawn at (250, 250).
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas?.let {
            val (imageWidth, imageHeight) = getImageDimensions()
            val scale = if (imageWidth / imageHeight > width.toFloat() / height)
                width / imageWidth
            else height / imageHeight
            val w = imageWidth * scale
            val h = imageHeight * scale

            val xOff = (width - w) / 2f
            val yOff = (height - h) / 2f

            // PointF compares by value, so any tag equal to the pending or active point gets the
            // highlight paint.
            tagLocations.forEach {
                val cx = it.x * w + xOff
                val cy = it.y * h + yOff

                // draw POSM circle
                canvas.drawCircle(
                    cx,
                    cy,
                    circleRadius,
                    if (it != selectedPoint && it != activePoint) circlePaint else highlightPaint
                )
            }
        }
    }
}
