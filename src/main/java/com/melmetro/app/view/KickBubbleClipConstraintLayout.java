/*
 * Clips everything the children draw to a dome: a half-ellipse across the top half of the view, on
 * top of a rectangle filling the bottom half. The path is rebuilt on each size change.
 */
package com.melmetro.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class KickBubbleClipConstraintLayout extends ConstraintLayout {
    public Path bubblePath = new Path();

    public KickBubbleClipConstraintLayout(Context context) {
        super(context);
    }

    public KickBubbleClipConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KickBubbleClipConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Restoring to the saved count keeps the clip from reaching anything drawn after the
        // children.
        int checkpoint = canvas.save();
        canvas.clipPath(bubblePath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(checkpoint);
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        bubblePath.reset();
        // For a 200 by 100 view, the arc runs from (0, 50) over the top to (200, 50). The
        // rectangle below then covers y 50 to 100.
        bubblePath.addArc(0, 0, newWidth, newHeight, 180, 180);
        bubblePath.addRect(0, newHeight / 2f, newWidth, newHeight, Path.Direction.CW);
        bubblePath.close();
    }
}
