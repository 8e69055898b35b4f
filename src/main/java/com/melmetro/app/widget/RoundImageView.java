package com.melmetro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that clips its content to a rounded rectangle. The radius is given in dp; a radius of
 * at least half the view's size (the default) draws a circle.
 */
public class RoundImageView extends AppCompatImageView {

    private static final int DEFAULT_RADIUS = Integer.MAX_VALUE;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private int radius = DEFAULT_RADIUS;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        float maxRadius = Math.min(width, height) / 2f;
        float px = radius == DEFAULT_RADIUS ? maxRadius
                : Math.min(maxRadius, radius * getResources().getDisplayMetrics().density);
        bounds.set(0, 0, width, height);
        clipPath.reset();
        clipPath.addRoundRect(bounds, px, px, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
