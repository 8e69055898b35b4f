package ui;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.melmetro.app.R;
import com.melmetro.app.util.FrameConfigurator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Fills a FrameLayout with coloured oval views. They can rise into place first, then drift in
 * straight lines and bounce off the surface edges. Nothing in this class stops the bouncing once
 * it starts.
 */
public class BubbleAnimator {

    public interface OnFinishListener {;
        void onFinish();
    }

    public final Context context;
    public final boolean doRiseAnimation;
    public final int riseDurationMin;
    public final int riseDurationMax;
    public final float decelerationFactor;
    public final int dialogMarginDip;
    public final int bubbleCountMin;
    public final int bubbleCountMax;
    public final int bubbleSizeMin;
    public final int bubbleSizeMax;
    public final double floatSpeedMin;
    public final double floatSpeedMax;
    public final Random random = new Random();
    /**
     * The no-argument Handler binds to the Looper of the constructing thread. The animator must
     * therefore be built on a thread that has one, normally the main thread.
     */
    public final Handler handler = new Handler();
    public final ArrayList<View> bubbles = new ArrayList<>();
    /**
     * Keyed by bubble index. Each relaunch replaces the entry, so it holds the animation currently
     * running for that bubble.
     */
    public final HashMap<Integer, TranslateAnimation> animations = new HashMap<>();

    public double[] angles;
    public double[] speeds;

    /**
     * The listener must not be null and is called before the drift phase starts. Drifting begins
     * 300 ms before the longest rise ends: with the defaults, 1300 - 300 = 1000 ms after show,
     * whether or not the rise runs.
     */
    public void show(final FrameLayout bubbleSurface, final OnFinishListener listener) {
        createBubbles(bubbleSurface);
        if (doRiseAnimation) {
            riseBubbles(bubbleSurface);
        }

        // Set up a timer to kick off and end the bounces.
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                listener.onFinish();
                launchBubbles(bubbleSurface);
            }}, this.riseDurationMax-300);
    }

    public final void launchBubbles(FrameLayout bubbleSurface) {
        // Set up for the second phase, using the floating animation
        for (int i = 0; i < bubbles.size(); i++) {
            launchBubble(bubbleSurface, i);
        }
    }

    // Iterate through the generated bubbles, sending each one up the screen
    public final void riseBubbles(FrameLayout bubbleSurface) {
        for (View bubble : bubbles) {
            int marginPixels = FrameConfigurator.viewDipsToPixels(dialogMarginDip, bubbleSurface);
            int screenHeight = FrameConfigurator.getAvailableHeight(context) - (marginPixels * 2);

            // Each bubble starts below its laid-out position and animates up to it (toY 0). Only
            // the duration and start offset vary per bubble.
            Animation riseAnimation = new TranslateAnimation(0, 0,
                    screenHeight - FrameConfigurator.viewDipsToPixels(bubbleSizeMax, bubble), 0);
            // nextInt needs a positive bound, so riseDurationMax must exceed riseDurationMin,
            // which setRiseDuration enforces. The duration falls in [min, max).
            int duration = riseDurationMin + random.nextInt(riseDurationMax - riseDurationMin);
            // Offsetting each start by max - duration makes every rise end at riseDurationMax. For
            // example, a 1000 ms rise starts at 300 ms and ends at 1300 ms.
            riseAnimation.setStartOffset(riseDurationMax-duration);
            riseAnimation.setDuration(duration);
            riseAnimation.setInterpolator(new DecelerateInterpolator(decelerationFactor));

            bubble.startAnimation(riseAnimation);
        }
    }

    /**
     * Sends bubble i in a straight line from its current centre to a surface edge. A centre more
     * than 1 px past an edge counts as a hit: it is snapped onto that edge and the angle is
     * reflected before the new path is computed.
     */
    public final void launchBubble(final FrameLayout bubbleSurface, int i) {
        double bubbleSurfaceWidth = bubbleSurface.getWidth();
        double bubbleSurfaceHeight = bubbleSurface.getHeight();
        View bubble = bubbles.get(i);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)bubble.getLayoutParams();

        // Keep track of whether we've hit any edges
        boolean hitLeft = layoutParams.leftMargin < (0d - (layoutParams.width / 2) + 1d);
        boolean hitRight = layoutParams.leftMargin > (bubbleSurfaceWidth - (layoutParams.width / 2) - 1d);
        boolean hitTop = layoutParams.topMargin < (0d - (layoutParams.height / 2) + 1d);
        boolean hitBottom = layoutParams.topMargin > (bubbleSurfaceHeight - (layoutParams.height / 2) - 1d);

        // If hitting the side, just invert the x axis (mirror the angle)
        if (hitLeft || hitRight) {
            if (hitLeft) {
                layoutParams.leftMargin = (int)(0d - (layoutParams.width / 2));
            } else {
                layoutParams.leftMargin = (int)(bubbleSurfaceWidth - (layoutParams.width / 2));
            }
            // Reflects across the vertical axis, a = π - a; for example, π/6 becomes 5π/6.
            angles[i] = (float) Math.PI - angles[i];
        }

        // If hitting the top/bottom, just invert the y axis (mirror the angle)
        if (hitTop || hitBottom) {
            if (hitTop) {
                layoutParams.topMargin = (int)(0d - (layoutParams.height / 2));
            } else {
                layoutParams.topMargin = (int)(bubbleSurfaceHeight - (layoutParams.height / 2));
            }
            // Reflects across the horizontal axis, a = 2π - a; for example, π/6 becomes 11π/6.
            angles[i] = (Math.PI * 2) - angles[i];
        }

        // Keep angle within 0-360 range

        if (angles[i] < 0) {
            // π - a goes negative when a > π, and this lifts it back into [0, 2π). 2π - a never
            // goes negative.
            angles[i] = angles[i] + (Math.PI * 2);
        }

        // Figure out how long it will take to move bubble to edge of screen, using simple speed/distance/time formula
        double angle = angles[i];
        double speed = speeds[i];

        double tan = Math.tan(angle);
        double x;
        double y;
        double x2;
        double y2;

        double xCenter = layoutParams.leftMargin + (layoutParams.width / 2);
        double yCenter = layoutParams.topMargin + (layoutParams.height / 2);

        // Each quadrant branch makes a first estimate of the centre's x and y displacement from
        // the tangent. The checks below replace one component so the centre stops on an edge.
        if (angle < Math.PI / 2) {
            x2 = 1 + (yCenter /tan);
            y2 = ((xCenter - bubbleSurfaceWidth) * tan) - 1;
        } else if (angle < Math.PI) {
            x2 = (yCenter / tan) - 1;
            y2 = (xCenter * tan) - 1;
        } else if (angle < Math.PI * (3d / 2d)) {
            x2 = ((yCenter - bubbleSurfaceHeight) / tan) - 1;
            y2 = 1 + (xCenter * tan);
        } else {
            x2 = 1 + ((yCenter - bubbleSurfaceHeight) / tan);
            y2 = ((xCenter - bubbleSurfaceWidth) * tan) + 1;
        }

        // If x overshoots the left or right side, x is cut to reach that side. Otherwise y is set
        // to reach the top when the estimate passes it, and the bottom in every other case.
        if (layoutParams.leftMargin + x2 < 0d - (layoutParams.width / 2)) {
            x2 = -xCenter;
        } else if (layoutParams.leftMargin + x2 > bubbleSurfaceWidth - (layoutParams.width / 2)) {
            x2 = bubbleSurfaceWidth - xCenter;
        } else {
            if (layoutParams.topMargin + y2 < 0d - (layoutParams.height / 2)) {
                y2 = -yCenter;
            } else {
                y2 = bubbleSurfaceHeight - yCenter;
            }
        }

        x = x2;
        y = y2;

        // The margins move to the destination below, so the animation starts offset by (-x, -y),
        // the old spot, and runs to zero, the new spot. fillAfter keeps it there.
        TranslateAnimation animation = new TranslateAnimation(
                (float)-x, 0, (float)-y, 0);
        // Time is distance / speed; for example, a 300-unit path at 0.1 per ms lasts 3000 ms. A
        // zero-length path gets zero duration and ends at once, which triggers the next launch.
        animation.setDuration( (int)(Math.sqrt(Math.pow(x, 2d) + Math.pow(y, 2d)) / speed) );
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                onBubbleAnimationEnd(bubbleSurface, animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Do nothing
            }
        } );
        animation.setFillAfter(true);

        layoutParams.leftMargin = (int)(layoutParams.leftMargin + x);
        layoutParams.topMargin = (int)(layoutParams.topMargin + y);
        bubble.setLayoutParams(layoutParams);
        bubble.startAnimation(animation);

        animations.put(i, animation);
    }

    /**
     * Finds the finished bubble by animation identity and relaunches it from its new position,
     * which keeps the bounce going. The scan covers indices 0..size-1, matching the keys
     * launchBubbles stores. An animation that is not found is ignored.
     */
    public final void onBubbleAnimationEnd(FrameLayout bubbleSurface, Animation animation) {
        int index = -1;
        for (int i = 0; i < animations.size(); i++) {
            if (animations.get(i) == animation) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            animation.cancel();
            launchBubble(bubbleSurface, index);
        }
    }

    /**
     * The first 2 × length bubbles cycle through the colour array twice in order, and later ones
     * pick at random. With 5 colours, bubbles 0-9 get 0,1,2,3,4,0,1,2,3,4. An empty array makes
     * nextInt throw.
     */
    public final int pickColor(int currentColor) {
        // Use all the colors, in order, then randomly select the rest
        int[] colors = context.getResources().getIntArray(R.array.kick_bubble_colors);

        if (currentColor < colors.length * 2) {
            return colors[currentColor % colors.length];
        }

        return colors[random.nextInt(colors.length)];
    }

    public final void createBubbles(FrameLayout bubbleSurface) {
        // The count falls in [bubbleCountMin, bubbleCountMax), with max exclusive; the defaults
        // give 35 to 39. nextInt needs a positive bound, which setBubbleCount guarantees.
        final int bubbleCount = bubbleCountMin + random.nextInt(bubbleCountMax - bubbleCountMin);

        angles = new double[bubbleCount];
        speeds = new double[bubbleCount];

        for(int i = 0; i < bubbleCount; i++) {
            View bubble = new View(context);
            // The size in dips falls in [bubbleSizeMin, bubbleSizeMax); the defaults give 5 to 19.
            int size = bubbleSizeMin + random.nextInt(bubbleSizeMax - bubbleSizeMin);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameConfigurator.viewDipsToPixels(size, bubble),
                    FrameConfigurator.viewDipsToPixels(size, bubble),
                    Gravity.TOP | Gravity.LEFT
            );

            // Pick a random location inside the valid area for the dialog body
            int marginPixels = FrameConfigurator.viewDipsToPixels(dialogMarginDip, bubbleSurface);
            int screenWidth = FrameConfigurator.getScreenWidth(context) - (marginPixels * 2);
            int screenHeight = FrameConfigurator.getAvailableHeight(context) - (marginPixels * 2);

            // nextInt throws unless the margin-reduced width and height exceed the bubble size.
            layoutParams.leftMargin = random.nextInt(screenWidth - layoutParams.width);
            layoutParams.topMargin = random.nextInt(screenHeight - layoutParams.height);
            bubble.setLayoutParams(layoutParams);

            // Create a nice looking background where the shape is an oval and the color is a randomly selected color
            ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
            shapeDrawable.getPaint().setColor(pickColor(i));
            bubble.setBackground(shapeDrawable);

            bubbles.add(bubble);
            // Index 0 places each bubble beneath the surface's existing children.
            bubbleSurface.addView(bubble, 0);

            // Pick a direction in which to launch the bubble
            angles[i] = (random.nextFloat() * 2f * Math.PI);

            // Pick a speed in which to launch the bubble
            speeds[i] = floatSpeedMin + (random.nextDouble() * (floatSpeedMax - floatSpeedMin));
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // BUILDER
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static final class Builder {
        /**
         * Fields start at the defaults. The count, size and rise-duration setters reject min >=
         * max because those ranges become Random.nextInt bounds, which must be positive.
         */
        public final Context context;
        public boolean doRiseAnimation = true;
        public int riseDurationMin = 900;
        public int riseDurationMax = 1300;
        public float decelerationFactor = 3f;
        public int dialogMarginDip = 20;
        public int bubbleCountMin = 35;
        public int bubbleCountMax = 40;
        public int bubbleSizeMin = 5;
        public int bubbleSizeMax = 20;
        public double floatSpeedMin = .05;
        public double floatSpeedMax = .1;

        public Builder(Context context) {
            if( context == null ) {
                throw new IllegalArgumentException("'context' can not be NULL");
            }

            // Only the application context is kept, so the animator does not hold an Activity.
            this.context = context.getApplicationContext();
        }

        /**
         * Creates a BubbleAnimator using the current Builder state.
         * @return The bubble animator.
         */
        public BubbleAnimator build() {
            return new BubbleAnimator(context, doRiseAnimation,
                                      riseDurationMin, riseDurationMax,
                                      decelerationFactor, dialogMarginDip,
                                      bubbleCountMin, bubbleCountMax,
                                      bubbleSizeMin, bubbleSizeMax,
                                      floatSpeedMin, floatSpeedMax);
        }

        /**
         * Sets the minimum and maximum bubble counts.
         * @param min The minimum number of bubbles to sent rising in the animation.
         * @param max The maximum number of bubbles to send rising in the animation.
         */
        public Builder setBubbleCount(int min, int max) {
            if( min < 0 ) {
                throw new IllegalArgumentException("'bubbleCountMin' can not be less than zero");
            }

            if( min >= max ) {
                throw new IllegalArgumentException("'bubbleCountMin' must be less than 'bubbleCountMax'");
            }

            this.bubbleCountMin = min;
            this.bubbleCountMax = max;
            return this;
        }

        /**
         * Sets the speed of the floating behavior in dips per millisecond.
         *
         * @param min The minimum speed of the floating bubble in dips per millisecond.
         * @param max The Maximum speed of the floating bubble in dips per millisecond.
         */
        public Builder setFloatSpeed(double min, double max) {
            if( min < 0 ) {
                throw new IllegalArgumentException("'bubbleFloatSpeedMin' can not be less than zero");
            }

            if( min >= max ) {
                throw new IllegalArgumentException("'bubbleFloatSpeedMin' must be less than 'bubbleFloatSpeedMax'");
            }

            this.floatSpeedMin = min;
            this.floatSpeedMax = max;
            return this;
        }

        /**
         * This is the factor used for deceleration in the bubble animation.
         * @param factor The deceleration factor.
         */
        public Builder setRiseDeceleration(float factor) {
            if( factor <= 0 ) {
                throw new IllegalArgumentException("'bubbleRiseDecelerationFactor' must be greater than zero");
            }

            this.decelerationFactor = factor;
            return this;
        }

        /**
         * Sets the minimum and maximum sizes of generated reward bubbles.
         * @param min The minimum size, in dips, of a generated bubble.
         * @param max The maximum size, in dips, of a generated bubble.
         */
        public Builder setBubbleSize(int min, int max) {
            if( min < 0 ) {
                throw new IllegalArgumentException("'bubbleSizeDipMin' can not be less than zero");
            }

            if( min >= max ) {
                throw new IllegalArgumentException("'bubbleSizeDipMin' must be less than 'bubbleSizeDipMax'");
            }

            this.bubbleSizeMin = min;
            this.bubbleSizeMax = max;
            return this;
        }

        /**
         * Sets the dialog margin.
         * @param dipsFromEdge The number of dips from the edge of the parent View to place the dialog.
         */
        public Builder setDialogMargin(int dipsFromEdge) {
            if( dipsFromEdge < 0 ) {
                throw new IllegalArgumentException("'dialogMarginDip' can not be less than zero");
            }

            this.dialogMarginDip = dipsFromEdge;
            return this;
        }

        /**
         * Indicates whether bubbles should have a rising animation.
         * @param doAnimation True if there should be a rising animation, false if bubbles should only float.
         */
        public Builder setRiseAnimation(boolean doAnimation) {
            this.doRiseAnimation = doAnimation;
            return this;
        }

        /**
         * Sets the minimum and maximum durations of the bubble rising animation.
         * @param min The minimum duration in milliseconds of the rising animation.
         * @param max The maximum duration in milliseconds of the rising animation.
         */
        public Builder setRiseDuration(int min, int max) {
            if( min < 0 ) {
                throw new IllegalArgumentException("'bubbleRiseDurationMillisecondsMin' can not be less than zero");
            }

            if( min >= max ) {
                throw new IllegalArgumentException("'bubbleRiseDurationMillisecondsMin' must be less than 'bubbleRiseDurationMillisecondsMax'");
            }

            this.riseDurationMin = min;
            this.riseDurationMax = max;
            return this;
        }
    }

    public BubbleAnimator(Context context,
                   boolean doRiseAnimation,
                   int riseDurationMin, int riseDurationMax,
                   float decelerationFactor,
                   int dialogMarginDip,
                   int bubbleCountMin, int bubbleCountMax,
                   int bubbleSizeMin, int bubbleSizeMax,
                   double floatSpeedMin, double floatSpeedMax) {
        // A null context throws here. The Builder rejects null earlier with a clearer message.
        this.context = context.getApplicationContext();

        this.doRiseAnimation = doRiseAnimation;
        this.riseDurationMin = riseDurationMin;
        this.riseDurationMax = riseDurationMax;
        this.decelerationFactor = decelerationFactor;
        this.dialogMarginDip = dialogMarginDip;
        this.bubbleCountMin = bubbleCountMin;
        this.bubbleCountMax = bubbleCountMax;
        this.bubbleSizeMin = bubbleSizeMin;
        this.bubbleSizeMax = bubbleSizeMax;
        this.floatSpeedMin = floatSpeedMin;
        this.floatSpeedMax = floatSpeedMax;
    }
}
