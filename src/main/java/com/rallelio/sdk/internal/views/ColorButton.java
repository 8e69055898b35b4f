/*
 * A Button that remembers a color and tints its background drawable with it.
 */
package com.rallelio.sdk.internal.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.ColorInt;

public class ColorButton extends Button {

    /**
     * Zero until setColor is called; the getter returns this stored value, not one read back from
     * the background.
     */
    @ColorInt
    private int color;

    public ColorButton(Context context) {
        super(context);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        // SRC_ATOP draws the color over the background only where the background has pixels, so
        // its shape and transparency are kept.
        getBackground().setColorFilter(this.color, PorterDuff.Mode.SRC_ATOP);
    }

}
