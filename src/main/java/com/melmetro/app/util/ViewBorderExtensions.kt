package com.melmetro.app.util

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View

/**
 * Gives the view a white card background with a 1 dp border of [borderColor] and corners of
 * [cornerRadiusDp]; a positive [dropShadowAlphaDp] lifts the card by that many dp, with a shadow
 * tinted [dropShadowColor] where the platform supports coloured shadows.
 */
fun View.applyRoundedBorder(
    borderColor: Int,
    cornerRadiusDp: Int,
    dropShadowAlphaDp: Int = 0,
    dropShadowColor: Int = Color.BLACK
) {
    background = GradientDrawable().apply {
        setColor(Color.WHITE)
        setStroke(1.dpToPx(context), borderColor)
        cornerRadius = cornerRadiusDp.dpToPx(context).toFloat()
    }
    elevation = dropShadowAlphaDp.dpToPx(context).toFloat()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        outlineSpotShadowColor = dropShadowColor
        outlineAmbientShadowColor = dropShadowColor
    }
}
