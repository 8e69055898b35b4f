/*
 * Data-binding adapters let layout XML set backgrounds, rounded outlines, Glide-loaded images,
 * tints, visibility, click routing and a two-way ViewPager2 page index. Most adapters pass the
 * bound value straight to a view setter or to helpers in CommonExtensions. Sentinel values such as
 * 0, -1 or null clear or skip the setting. The currentItem adapters form a loop: applyCurrentItem
 * scrolls the pager, and addPageChangeListener reports each selected page to the binding. The
 * binding then reads the page back through getCurrentItem into its variable.
 */
package com.melmetro.app.util

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.widget.ImageViewCompat
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.melmetro.app.application.SKApp
import com.melmetro.app.widget.SKButton

/** A colour resource as the view's background colour; 0 leaves the background as it is. */
@BindingAdapter("background_color_res")
fun View.setBackgroundColorRes(colorRes: Int) {
    if (colorRes != 0) {
        this.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this.context, colorRes))
    }
}

/**
 * A null or -1 id removes the background entirely rather than leaving the previous one in place.
 */
@BindingAdapter("background_resource_id")
fun View.applyBackgroundResource(@DrawableRes resource: Int?) {
    if (resource != null && resource != -1) {
        this.setBackgroundResource(resource)
    } else {
        this.background = null
    }
}

@BindingAdapter(
    value = ["rounded_corner_radius", "rounded_corner_top_only", "rounded_corner_bottom_only",
        "rounded_corner_start_only", "rounded_corner_end_only"],
    requireAll = false
)
/**
 * With requireAll = false, any of these attributes left out of the layout arrives as false or 0,
 * so a bare radius rounds all four corners; the corner logic itself lives in clipToRoundedOutline.
 */
fun View.applyRoundedCorners(cornerRadius: Int, topOnly: Boolean = false, bottomOnly: Boolean = false,
                             startOnly: Boolean = false, endOnly: Boolean = false) {
    this.clipToRoundedOutline(cornerRadius, topOnly, bottomOnly, startOnly, endOnly)
}

@BindingAdapter(
    value = ["glide_image_url", "glide_default_image", "glide_error_image", "glide_rounded_corner_radius"],
    requireAll = false
)
fun ImageView.loadImage(imageUrl: String?, defaultImage: Drawable?, errorImage: Drawable?, roundedRadius: Int?) {
    // The placeholder, or nothing, is set before any request so a reused view does not keep
    // showing its previous image; with a null imageUrl this is all that happens.
    if (defaultImage != null) {
        this.setImageDrawable(defaultImage)
    } else {
        this.setImageDrawable(null)
    }
    imageUrl?.let {
        val glideRequest = GlideApp.with(this)
            .load(it)
        // The radius is given in dp and converted to pixels before it reaches RoundedCorners, e.g.
        // 8 at density 2 gives 16 px.
        roundedRadius?.let { radius ->
            glideRequest.transform(RoundedCorners(radius.dpToPx()))
        }
        errorImage?.let { error ->
            glideRequest.error(error)
        }
        glideRequest.into(this)
    }
}

@BindingAdapter("android:src")
fun ImageView.applyImageResource(@DrawableRes resource: Int) {
    // -1 acts as the no-image value and clears the drawable; any other value is treated as a
    // drawable resource id.
    when (resource) {
        -1 -> this.setImageDrawable(null)
        else -> this.setImageResource(resource)
    }
}

/**
 * This is the inverse half of the two-way currentItem binding: each page selection, whether by
 * swipe or by applyCurrentItem, tells the binding to read the new value through getCurrentItem.
 */
@BindingAdapter("currentItemAttrChanged")
fun addPageChangeListener(view: ViewPager2, attrChange: InverseBindingListener) {
    view.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            attrChange.onChange()
        }
    })
}

@BindingAdapter(
    value = [
        "background_color_id",
        "background_radius",
        "background_radius_top_left",
        "background_radius_top_right",
        "background_radius_bottom_right",
        "background_radius_bottom_left",
        "background_stroke_width",
        "background_stroke_color_id"],
    requireAll = false
)
/**
 * Unset attributes come in as 0, which setRoundedBackground reads as "use radiusDp" for a corner
 * and as "no stroke" for the width.
 */
fun View.applyRoundedBackground(@ColorInt backgroundColor: Int, radiusDp: Int = 0,
                        radiusTopLeftDp: Int = 0, radiusTopRightDp: Int = 0,
                        radiusBottomRightDp: Int = 0, radiusBottomLeftDp: Int = 0,
                        strokeWidthDp: Int = 0, @ColorInt strokeColor: Int = 0) {
        this.setRoundedBackground(backgroundColor, radiusDp, radiusTopLeftDp,
            radiusTopRightDp, radiusBottomRightDp, radiusBottomLeftDp, strokeWidthDp, strokeColor)

}

@BindingAdapter("sk_url")
fun View.applySkUrlClick(skUrl: String?) {
    // A null url both disables the view and removes its listener, so a recycled view cannot keep
    // routing to an old url.
    if (skUrl != null) {
        this.isEnabled = true
        this.setOnClickListener {
            openSkUrl(skUrl)
        }
    } else {
        this.isEnabled = false
        this.setOnClickListener(null)
    }
}

private fun openSkUrl(skUrl: String) {
    // Each link in the chain is null-safe, so if there are no screen globals, handler or router
    // the click does nothing.
    SKApp.instance.screenGlobals?.urlHandler?.createRouter()?.handleUrl(skUrl)
}

@BindingAdapter("tint_color")
fun ImageView.applyTintColor(color: Int?) {
    // A null colour removes any tint; otherwise the single colour applies to every view state.
    ImageViewCompat.setImageTintList(
        this,
        if (color == null) {
            null
        } else {
            ColorStateList.valueOf(color)
        }
    )
}

@BindingAdapter("button_state")
fun SKButton.applyButtonState(state: Boolean) {
    this.setButtonState(state)
}

@BindingAdapter("android:visibility")
fun View.applyVisibility(visible: Boolean) {
    // false maps to GONE, so the hidden view also gives up its layout space.
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

@BindingAdapter("currentItem")
fun applyCurrentItem(view: ViewPager2, currentItem: Int) {
    // Skipping an equal value stops the listener's write-back from starting a second scroll to the
    // page already shown.
    if (view.currentItem != currentItem) {
        // The scroll runs over 1000 ms as a fake drag, so page callbacks fire as they would for a
        // user swipe.
        view.smoothScrollToPage(currentItem, 1000)
    }
}

@InverseBindingAdapter(attribute = "currentItem")
fun getCurrentItem(view: ViewPager2): Int {
    return view.currentItem
}
