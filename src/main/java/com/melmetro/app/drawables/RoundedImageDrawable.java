package com.melmetro.app.drawables;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap scaled to a fixed width and height with rounded corners, either on all four
 * corners or only on the top two.
 */
public class RoundedImageDrawable extends Drawable {

    public enum RoundedImageDrawableType {
        ROUND_ALL_CORNERS,
        ROUND_TOP_CORNERS,
    }

    private final RectF rect = new RectF();
    private final Paint paint;
    private final BitmapShader shader;
    private final int width;
    private final int height;
    private final float cornerRadius;
    private final RoundedImageDrawableType type;
    private final int bitmapWidth;
    private final int bitmapHeight;

    public RoundedImageDrawable(Bitmap bitmap, int width, int height, float cornerRadius) {
        this(bitmap, width, height, cornerRadius, RoundedImageDrawableType.ROUND_ALL_CORNERS);
    }

    public RoundedImageDrawable(Bitmap bitmap, int width, int height, float cornerRadius, RoundedImageDrawableType type) {
        this.width = width;
        this.height = height;
        this.cornerRadius = cornerRadius;
        this.type = type;
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        // The bitmap is stretched over the bounds it is drawn in.
        Matrix matrix = new Matrix();
        matrix.setScale(rect.width() / Math.max(1, bitmapWidth), rect.height() / Math.max(1, bitmapHeight));
        matrix.postTranslate(rect.left, rect.top);
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        if (type == RoundedImageDrawableType.ROUND_TOP_CORNERS) {
            // Squares off the bottom corners again by filling the lower half without rounding.
            float middle = rect.top + rect.height() / 2;
            canvas.drawRect(rect.left, Math.max(middle, rect.bottom - cornerRadius), rect.right, rect.bottom, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
