package app.sprite;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A sprite that just displays a solid colored circle.
 *
 */
public class CircleSprite extends Sprite {
    
    public final int color;
    public final float radius;
    public final int diameter;
    
    /**
     * @param color color of the circle
     * @param radius radius of the circle
     */
    public CircleSprite(int color, float radius) {
        this.color = color;
        this.radius = radius;
        
        // Truncated to whole pixels for the size getters. For example, radius 2.7 gives 5.
        diameter = (int)(2f * radius);
    }

    @Override
    public void preparePaint(Paint paint) {
        // Keeps the base alpha before the fill style and color are set.
        super.preparePaint(paint);
        
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, Paint paint, float x,
            float y, float rotation, float progress) {
        // x, y are the top-left corner, so the centre is offset by the radius. Rotation is ignored
        // because a circle looks the same.
        canvas.drawCircle(x + radius, y + radius, radius, paint);
    }

    @Override
    public int getHeight() {
        return diameter;
    }

    @Override
    public int getWidth() {
        return diameter;
    }

}
