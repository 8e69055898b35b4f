/*
 * Static geometry helpers: clamp normalized rectangles, map points between rotated and unrotated
 * frames of a given width and height, scale point coordinates, and tell portrait from landscape
 * displays. The point helpers change the passed two-element array in place instead of returning a
 * new one. rotatePoint and unrotatePoint undo each other for the same code, width and height.
 */
package com.microblink.util;

import android.content.Context;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;

/**
 * Static utility methods for handling geometry calculations
 */
public final class GeometryUtils {

    public static final void clampToUnit(@NonNull RectF rect) {
        // Each edge is clamped to [0, 1] on its own, and the edges are never reordered. So left
        // 1.4 with right 0.2 becomes left 1.0 with right 0.2.
        if (rect.left < 0.f) {
            rect.left = 0.f;
        }
        if (rect.left > 1.f) {
            rect.left = 1.f;
        }
        if (rect.top < 0.f) {
            rect.top = 0.f;
        }
        if (rect.top > 1.f) {
            rect.top = 1.f;
        }

        if (rect.right < 0.f) {
            rect.right = 0.f;
        }
        if (rect.right > 1.f) {
            rect.right = 1.f;
        }
        if (rect.bottom < 0.f) {
            rect.bottom = 0.f;
        }
        if (rect.bottom > 1.f) {
            rect.bottom = 1.f;
        }
    }

    public static final void rotatePoint(@NonNull float[] outPoint, int degrees, float width, float height) {
        // Code 1 maps (x, y) to (y, width − x), code 8 to (width − x, height − y) and code 9 to
        // (height − y, x); any other value leaves the point unchanged. For example, width 100 and
        // point (10, 20) with code 1 give (20, 90).
        switch (degrees) {
            case 1:
                float tmp = outPoint[0];
                outPoint[0] = outPoint[1];
                outPoint[1] = width - tmp;
                break;
            case 8:
                outPoint[0] = width - outPoint[0];
                outPoint[1] = height - outPoint[1];
                break;
            case 9:
                tmp = outPoint[0];
                outPoint[0] = height - outPoint[1];
                outPoint[1] = tmp;
        }

    }

    public static final void unrotatePoint(@NonNull float[] outPoint, int degrees, float width, float height) {
        // Undoes rotatePoint. Code 1 maps (x, y) to (width − y, x), so (20, 90) with width 100
        // returns to (10, 20). Code 9 maps to (y, height − x), and code 8 is its own inverse.
        switch (degrees) {
            case 1:
                float tmp = outPoint[0];
                outPoint[0] = width - outPoint[1];
                outPoint[1] = tmp;
                break;
            case 8:
                outPoint[0] = width - outPoint[0];
                outPoint[1] = height - outPoint[1];
                break;
            case 9:
                tmp = outPoint[0];
                outPoint[0] = outPoint[1];
                outPoint[1] = height - tmp;
        }

    }

    public static final void divideCoordinates(@NonNull float[] outPoint, float divideByX, float divideByY) {
        // A zero divisor gives infinity or NaN under float rules rather than an exception.
        outPoint[0] = outPoint[0] / divideByX;
        outPoint[1] = outPoint[1] / divideByY;
    }

    public static final void multiplyCoordinates(@NonNull float[] outPoint, float multiplyByX, float multiplyByY) {
        outPoint[0] = outPoint[0] * multiplyByX;
        outPoint[1] = outPoint[1] * multiplyByY;
    }

    public static boolean isPortrait(@NonNull Context context) {
        WindowManager mgr = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display = new DisplayMetrics();
        mgr.getDefaultDisplay().getMetrics(display);
        // The comparison is strict, so a square display counts as not portrait.
        return display.widthPixels < display.heightPixels;
    }
}
