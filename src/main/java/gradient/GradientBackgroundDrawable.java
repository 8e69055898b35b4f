package gradient;

import android.graphics.Color;

import com.melmetro.app.drawables.MultiColorGradientDrawable;

/**
 * Vertical two-colour gradient over a given height, from startColor at the top to endColor at the
 * bottom; the end colour continues below that height.
 */
public class GradientBackgroundDrawable extends MultiColorGradientDrawable {

    public GradientBackgroundDrawable(int height, int startColor, int endColor) {
        super(height, new int[] {startColor, endColor}, new float[] {0f, 1f});
    }

    /** Transparent black. */
    public static int getStartColor() {
        return Color.argb(0, 0, 0, 0);
    }

    /** Black at 60% opacity. */
    public static int getEndColor() {
        return Color.argb(153, 0, 0, 0);
    }
}
