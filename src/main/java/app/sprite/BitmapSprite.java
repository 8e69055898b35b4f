/*
 * Draws a fixed bitmap at the sprite's position, rotated about the bitmap's own centre.
 */
package app.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A sprite that just displays a bitmap.
 */
public class BitmapSprite extends Sprite {

    public final Bitmap bitmap;
	public final float pivotX;
	public final float pivotY;

	public BitmapSprite(Bitmap bitmap) {
		this.bitmap = bitmap;

		// The pivot is computed once from the bitmap size. For example, a 64x32 bitmap gives a
		// pivot of (32, 16).
		this.pivotX = this.bitmap.getWidth() / 2f;
		this.pivotY = this.bitmap.getHeight() / 2f;
	}

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, Paint paint, float x,
                       float y, float rotation, float progress) {
        // With pre-concatenation, the rotation about the pivot acts on the bitmap in local space
        // first, and the translation to (x, y) is applied after it.
        matrix.preTranslate(x, y);
        matrix.preRotate(rotation, pivotX, pivotY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

}
