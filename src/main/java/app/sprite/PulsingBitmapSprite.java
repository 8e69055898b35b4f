/*
 * Tints a bitmap sprite with a colour that swings back and forth between two colours over a fixed
 * period. Each instance starts at a random phase, so sprites do not pulse in step.
 */
package app.sprite;

import android.animation.ArgbEvaluator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;

import java.util.Random;

/**
 * A bitmap sprite querying the time to compute the sprite color offset.
 */
public class PulsingBitmapSprite extends BitmapSprite {

    public final int startColor;
    public final int endColor;
    public final ArgbEvaluator evaluator = new ArgbEvaluator();
    /**
     * Both halfPeriod and period are in elapsedRealtime milliseconds. The period must be non-zero,
     * or the remainder taken in onDraw throws ArithmeticException.
     */
    public final long halfPeriod;
    public final long period;
    public final long phaseStartTime;

    public PulsingBitmapSprite(final Bitmap bitmap,
                               final int startColor,
                               final int endColor,
                               final long period,
                               final Random random) {
        super(bitmap);
        this.startColor = startColor;
        this.endColor = endColor;
        this.period = period;
        this.halfPeriod = period / 2;
        // nextInt requires a positive bound, so this relies on the truncated uptime being above
        // zero. The subtraction then yields a phase start between 1 and that uptime.
        int truncatedElapsedMillis = Math.abs((int) SystemClock.elapsedRealtime());
        this.phaseStartTime = truncatedElapsedMillis - random.nextInt(truncatedElapsedMillis);
    }

    @Override
    public void onDraw(Canvas canvas,
                       Matrix matrix,
                       Paint paint,
                       float x,
                       float y,
                       float rotation,
                       float progress) {
        long elapsedMillis = SystemClock.elapsedRealtime() - phaseStartTime;
        long modulo = elapsedMillis % period;
        // This gives a triangle wave. With a period of 1000, a remainder of 250 gives 0.5, 500
        // gives 1.0 and 750 gives (1000 - 750) / 500 = 0.5.
        float ratio = modulo < halfPeriod ? modulo / (float) halfPeriod : (period - modulo) / (float) halfPeriod;
        final int color = (int) evaluator.evaluate(ratio, startColor, endColor);
        // SRC_ATOP paints the colour only over the bitmap's existing pixels. A new filter is set
        // on the paint each frame before the base class draws.
        paint.setColorFilter(new PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_ATOP));
        super.onDraw(canvas, matrix, paint, x, y, rotation, progress);
    }
}
