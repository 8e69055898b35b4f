/*
 * Paints its bounds with a vertical linear gradient, meant as a darkening overlay for tiles. The
 * constructor builds the shader once, spanning y from 0 to gradientHeight, and onBoundsChange only
 * resizes the rectangle. The static helpers supply color and position arrays that pair up by
 * index.
 */
package com.melmetro.app.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class MultiColorGradientDrawable extends Drawable {
    private final RectF mRect;
    private final Paint mPaint;

    public MultiColorGradientDrawable(int gradientHeight, int [] colors, float [] positions) {
        this.mRect = new RectF();
        // CLAMP extends the edge colors, so with gradientHeight 100 on bounds 300 pixels tall,
        // rows 100 to 300 take the last color.
        Shader shader = new LinearGradient(0, 0, 0, gradientHeight, colors, positions, Shader.TileMode.CLAMP);
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The rectangle starts at 0,0 and takes only the size of the bounds.
        this.mRect.set(0.0F, 0.0F, (float)bounds.width(), (float)bounds.height());
    }

    public void draw(Canvas canvas) {
        canvas.drawRect(this.mRect, this.mPaint);
    }

    public void setAlpha(int alpha) {
        this.mPaint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter cf) {
        this.mPaint.setColorFilter(cf);
    }

    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, since the colors have partial alpha.
        return -3;
    }

    /**
     * Black with alpha rising from 5 to 204 of 255. Pass it with the four matching positions.
     */
    public static int [] getDefaultDealTileColors() {
        return new int[] {
                Color.argb(5, 0, 0, 0),
                Color.argb(51, 0, 0, 0),
                Color.argb(102, 0, 0, 0),
                Color.argb(204, 0, 0, 0)
        };
    }

    public static float [] getDefaultDealTileColorPositions() {
        return new float [] {
                0.0f,
                0.4f,
                0.6f,
                1.0f
        };
    }

    public static int [] getDefaultLookbookTileColors() {
        return new int[] {
                Color.argb(0, 0, 0, 0),
                Color.argb(5, 0, 0, 0),
                Color.argb(51, 0, 0, 0),
                Color.argb(102, 0, 0, 0),
                Color.argb(204, 0, 0, 0)
        };
    }

    public static float [] getDefaultLookbookTileColorPositions() {
        return new float [] {
                0.0f,
                0.3f,
                0.5f,
                0.7f,
                1.0f
        };
    }
}
