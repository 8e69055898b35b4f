package com.melmetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list card that keeps the size it measured while it is given the same measure specs, so text
 * changes inside a recycled card do not re-lay out the list. resetMeasure lets it measure again.
 */
public class NoResizeView extends UserEventFrameLayout {
    private boolean measured;
    private int lastWidthSpec;
    private int lastHeightSpec;

    public NoResizeView(Context context) {
        super(context);
    }

    public NoResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoResizeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void resetMeasure() {
        measured = false;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measured && widthMeasureSpec == lastWidthSpec && heightMeasureSpec == lastHeightSpec) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;
        measured = true;
    }
}
