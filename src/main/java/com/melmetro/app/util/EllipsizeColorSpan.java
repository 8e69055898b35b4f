package com.melmetro.app.util;

import android.text.style.ForegroundColorSpan;

/**
 * Colours a run of text, such as a deal teaser, in a price label that may be ellipsized; the
 * colour is applied as a plain foreground colour so that it also covers the ellipsis.
 */
public class EllipsizeColorSpan extends ForegroundColorSpan {

    public EllipsizeColorSpan(int color) {
        super(color);
    }
}
