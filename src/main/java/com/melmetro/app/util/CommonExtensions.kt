/*
 * Extension helpers for view styling, unit conversion, pager animation and model mapping. Drawable
 * helpers load a resource and call mutate() so that tinting or bounds do not leak into other users
 * of the same resource. They then attach the drawable to the view. Every dp value passes through
 * dpToPx, which scales by the system display density. setRoundedBackground and
 * clipToRoundedOutline back the rounded-corner binding adapters. smoothScrollToPage drives
 * ViewPager2 through a fake drag so the pager's normal paging callbacks still fire.
 */
package com.melmetro.app.util

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.viewpager2.widget.ViewPager2
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.models.VideoData
import com.melmetro.models.VideoMetaData
import java.text.NumberFormat
import kotlin.math.roundToInt

fun TextView.clearDrawables() {
    setCompoundDrawablesRelative(null, null, null, null)
}
/**
 * Groups digits by the default locale, e.g. 12345 becomes "12,345" under a US locale.
 */
fun Int.formatKicks(): String =
    NumberFormat.getIntegerInstance().format(this)

fun View.setDrawableBackground(@DrawableRes drawableId: Int, @ColorInt color: Int) {
    val drawable = this.resources.getDrawable(drawableId).mutate()
    drawable.tintDrawable(color)
    this.background = drawable
}

/**
 * Only shape, gradient and colour drawables are recoloured; any other drawable type, such as a
 * bitmap, passes through unchanged.
 */
fun Drawable.tintDrawable(@ColorInt newColor: Int) {
    when (this) {
        is ShapeDrawable -> this.paint.color = newColor
        is GradientDrawable -> this.setColor(newColor)
        is ColorDrawable -> this.color = newColor
    }
}

fun TextView.setStartDrawable(@DrawableRes drawableId: Int, widthInDp: Int, heightInDp: Int) {
    val drawable = resources.getDrawable(drawableId).mutate()
    // setCompoundDrawablesRelative does not size drawables itself, so the bounds must be set first
    // or the drawable may not appear.
    drawable.setBounds(0, 0, widthInDp.dpToPx(), heightInDp.dpToPx())
    // The arguments are start, top, end and bottom, so this puts the drawable in the end slot.
    setCompoundDrawablesRelative(null, null, drawable, null)
}

fun TextView.setStartDrawableTinted(@DrawableRes drawableId: Int, widthInDp: Int, heightInDp: Int,  @ColorInt color: Int) {
    val drawable = resources.getDrawable(drawableId).mutate()
    drawable.tintDrawable(color)
    drawable.setBounds(0, 0, widthInDp.dpToPx(), heightInDp.dpToPx())
    setCompoundDrawablesRelative(null, null, drawable, null)
}

fun TextView.setEndDrawable(@DrawableRes drawableId: Int, widthInDp: Int, heightInDp: Int) {
    val drawable = resources.getDrawable(drawableId).mutate()
    drawable.setBounds(0, 0, widthInDp.dpToPx(), heightInDp.dpToPx())
    // Here the drawable goes in the first slot, the start position.
    setCompoundDrawablesRelative(drawable, null, null, null)
}

fun TextView.setEndDrawableTinted(@DrawableRes drawableId: Int,  widthInDp: Int, heightInDp: Int, @ColorInt color: Int) {
    val drawable = resources.getDrawable(drawableId).mutate()
    drawable.tintDrawable(color)
    drawable.setBounds(0, 0, widthInDp.dpToPx(), heightInDp.dpToPx())
    setCompoundDrawablesRelative(drawable, null, null, null)
}

fun View.clipToRoundedOutline(cornerRadiusDp: Int,
                              topOnly: Boolean = false,
                              bottomOnly: Boolean = false,
                              startOnly: Boolean = false,
                              endOnly: Boolean = false) {
    // The outline is recomputed from the view's current size each time it is queried, so it
    // follows resizes.
    this.outlineProvider = object: ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // Pushing an edge past the view hides the rounded corners on that side
            val clipTopPx   = if (bottomOnly ) cornerRadiusDp.dpToPx() else 0
            val clipBottomPx= if (topOnly    ) cornerRadiusDp.dpToPx() else 0
            val clipStartPx = if (endOnly    ) cornerRadiusDp.dpToPx() else 0
            val clipEndPx   = if (startOnly  ) cornerRadiusDp.dpToPx() else 0
            // Example: a radius of 8 dp at density 2 with topOnly gives the rect (0, 0, w, h +
            // 16), so the two bottom corners fall below the view and only the top ones show
            // rounded. Start and end map to the left and right pixel edges.
            outline.setRoundRect(0 - clipStartPx,
                0 - clipTopPx,
                view.width + clipEndPx,
                view.height + clipBottomPx,
                cornerRadiusDp.dpToPx().toFloat()
            )
        }
    }
    // Without this the outline only shapes the shadow, and the content is not clipped.
    this.clipToOutline = true
}

fun View.setRoundedBackground(@ColorInt backgroundColor: Int, radiusDp: Int = 0,
                        radiusTopLeftDp: Int = 0, radiusTopRightDp: Int = 0,
                        radiusBottomRightDp: Int = 0, radiusBottomLeftDp: Int = 0,
                        strokeWidthDp: Int = 0, @ColorInt strokeColor: Int = 0) {

    // A corner left at 0 falls back to radiusDp: radiusDp 8 with top-right 4 gives 8 dp on three
    // corners and 4 dp at the top right.
    val radiusTopLeftPx = if (radiusTopLeftDp == 0) radiusDp.dpToPx().toFloat() else radiusTopLeftDp.dpToPx().toFloat()
    val radiusTopRightPx = if (radiusTopRightDp == 0) radiusDp.dpToPx().toFloat() else radiusTopRightDp.dpToPx().toFloat()
    val radiusBottomRightPx = if (radiusBottomRightDp == 0) radiusDp.dpToPx().toFloat() else radiusBottomRightDp.dpToPx().toFloat()
    val radiusBottomLeftPx = if (radiusBottomLeftDp == 0) radiusDp.dpToPx().toFloat() else radiusBottomLeftDp.dpToPx().toFloat()

    // GradientDrawable expects x and y radius pairs in the order top-left, top-right,
    // bottom-right, bottom-left; each corner here uses equal x and y, so it is circular.
    val cornerRadii = arrayOf(radiusTopLeftPx, radiusTopLeftPx,
        radiusTopRightPx, radiusTopRightPx,
        radiusBottomRightPx, radiusBottomRightPx,
        radiusBottomLeftPx, radiusBottomLeftPx).toFloatArray()

    val shape = GradientDrawable()
    shape.shape = GradientDrawable.RECTANGLE
    shape.cornerRadii = cornerRadii
    shape.setColor(backgroundColor)

    // No stroke is added at width 0, and strokeColor is then ignored.
    if (strokeWidthDp > 0) {
        shape.setStroke(strokeWidthDp.dpToPx(), strokeColor)
    }

    background = shape

}

fun ViewPager2.smoothScrollToPage(item: Int, duration: Long, interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(), pagePxWidth: Int = width) {
    val pagerWidth = pagePxWidth
    // The total distance is the page width times the number of pages to move, negative when going
    // back; pagePxWidth defaults to the pager's width at call time.
    val animator = ValueAnimator.ofInt(0, pagerWidth * (item - this.currentItem))
    var previousValue = 0
    animator.addUpdateListener { valueAnimator ->
        val currentValue = valueAnimator.animatedValue as Int
        // Each frame drags by the change since the last frame, and the sign is flipped because a
        // positive fake drag moves toward earlier pages. Example: width 1080 moving from page 0 to
        // 2 animates 0 to 2160; a frame at 540 after 0 calls fakeDragBy(-540).
        val currentPxPosition = currentValue - previousValue
        this.fakeDragBy(-currentPxPosition.toFloat())
        previousValue = currentValue
    }
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            // The fake drag must be open before the first fakeDragBy, and it is closed on end so
            // the pager settles on a page.
            beginFakeDrag()
        }

        override fun onAnimationEnd(animation: Animator) {
            endFakeDrag()
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    })
    animator.interpolator = interpolator
    animator.duration = duration
    animator.start()
}

/**
 * Both conversions use the system-wide density, not the view's own resources, and round to the
 * nearest pixel: 8 dp at density 2.75 is 22 px.
 */
fun Int.pxToDp() = Math.round(this / Resources.getSystem().displayMetrics.density)

fun Int.dpToPx() = Math.round(this * Resources.getSystem().displayMetrics.density)

fun Float.dpToPxRounded() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * Null text fields become empty strings and a null kick amount becomes 0. The nested metadata gets
 * an empty ad id and the title as it stands, which may be null.
 */
fun TileInfoV2.toVideoData(): VideoData = VideoData(
    skLink = skLink,
    mainImageUrl = mainImageUrl,
    brandName = brandName ?: "",
    title = title ?: "",
    descriptionText = descriptionText ?: "",
    videoUrl = videoUrl,
    videoMetaData = VideoMetaData(adId = "",
        videoId = videoId,
        thumbnailUrl = videoThumbnailImageUrl ?: "",
        kicksToGrant = kickAmount ?: 0,
        title = title,
    ),
    videoUrlType = videoUrlType,
    productFamilyId = productFamilyId,
    videoId = videoId,
    storyCardId = storyCardId,
    impressionId = impressionId,
    programmaticVideoRequestId= programmaticVideoRequestId,
    type = type,
    minimumAgeForKicks = minimumAgeForKicks
)
