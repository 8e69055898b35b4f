/*
 * Adds round caps to a circular ProgressBar by drawing two filled circles over what the base class
 * draws. One cap is fixed at the top and the other sits at the current progress angle. Cap color,
 * ring radius, stroke width and whether caps are drawn come from XML attributes. The one-argument
 * constructor reads none, so radius, strokeWidth and color stay at zero.
 */
package com.melmetro.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.util.FrameConfigurator;

public class RoundedEdgeCircularProgressBar extends ProgressBar {

    public static final int START_ANGLE = 270;
    public float radius;
    public float strokeWidth;
    public int color;
    public final int defaultStrokeWidth = 8;
    public final int defaultRadius = 52;
    public final Paint paint = new Paint();
    public boolean rounded = true;

    public RoundedEdgeCircularProgressBar(final Context context) {
        super(context);

    }

    public RoundedEdgeCircularProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RoundedEdgeCircularProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public RoundedEdgeCircularProgressBar(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    public final void readAttributes(final Context context, final AttributeSet attrs) {

        if (attrs == null) return;

        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.RoundedEdgeCircularProgressBar);
        // When an attribute is absent, 52 and 8 are passed through
        // FrameConfigurator.viewDipsToPixels as fallbacks. The color falls back to white and caps
        // default to on.
        radius = a.getDimensionPixelSize (2, FrameConfigurator.viewDipsToPixels(defaultRadius, this));
        strokeWidth = a .getDimensionPixelSize (1, FrameConfigurator.viewDipsToPixels(defaultStrokeWidth, this));
        color = a.getColor(0, Color.WHITE);
        rounded = a.getBoolean(3, true);
        a.recycle();
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!rounded) {
            return;
        }
        paint.setColor(color);

        // Each cap is centered at radius plus half the stroke from the center, with half the
        // stroke as its own radius.
        float halfStroke = strokeWidth / 2;

        // starting coordinates
        float progressBarAngleDst = START_ANGLE; // Will always start from top
        float x = getMeasuredHeight() / 2; // height and width are always same (we draw square) so we need only one coordinate
        float y = getMeasuredHeight() / 2;

        // At 270 degrees the cosine is zero and the sine is minus one, so the cap lands straight
        // above the center. With center 60, radius 52 and stroke 8, it is at (60, 4).
        float XCorner = (float) (x + (radius + halfStroke) * Math.cos(Math.toRadians(progressBarAngleDst)));
        float YCorner = (float) (y + (radius + halfStroke) * Math.sin(Math.toRadians(progressBarAngleDst)));

        // 1. draw top round corner
        canvas.drawCircle(XCorner, YCorner, halfStroke, paint);

        // 2. draw bottom round corner

        // rotate around center
        canvas.save();
        // Rotating the canvas reuses the same cap point instead of recomputing it. For example,
        // progress 25 of max 100 turns it 90 degrees, to the right of the ring.
        canvas.rotate(((float) getProgress() / getMax()) * 360f, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        // draw correct position
        canvas.drawCircle(XCorner, YCorner, halfStroke, paint);
        canvas.restore();
    }

    public void setRounded(final boolean rounded) {
        this.rounded = rounded;
        invalidate();
    }

}
