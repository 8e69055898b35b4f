package com.melmetro.app.overlays;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.melmetro.app.util.FrameConfigurator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

/**
 * Animates bubbles rising upwards from the bottom of alpha-enabled view and then floating around.
 * 
 * This class is not thread-safe. It should be instantiated and applied on UI thread.
 */
public class BubblesAnimationController {
    // Implementation details:
    // 
    // The rise animation is achieved by adding a list of view to 'surface' at some index.
    // Each 'bubbleView' has a TranslateAnimation associated with it, the translation is always vertical starting
    // from the bottom and up.
    // 
    // The floating animation starts when the rise animation has come to the end.

    public interface BubbleAnimationCallback {
        public void onBubbleRiseEnd();
    }
    
    private final Context context;
    
    private final boolean doRiseAnimation;
    private final int bubbleRiseDurationMillisecondsMin;
    private final int bubbleRiseDurationMillisecondsMax;
    private final float bubbleRiseDecelerationFactor;
    private final int dialogMarginDip;

    private final int bubbleCountMin;
    private final int bubbleCountMax;
    private final int bubbleSizeDipMin;
    private final int bubbleSizeDipMax;
    private final double bubbleFloatSpeedMin;
    private final double bubbleFloatSpeedMax;
    private final Random rand = new Random();

    // Used for posting the delayed rise-end event
    private final Handler handler = new Handler();

    /**
     * Bubbles are only ever added, and their index matches bubbleFloatAngles, bubbleFloatSpeeds
     * and the keys in floatAnimations.
     */
    private final ArrayList<View> bubbleViews = new ArrayList<View>();
    
    // Keeps track of float animations in progress
    private final HashMap<Integer, TranslateAnimation> floatAnimations = new HashMap<Integer, TranslateAnimation>();
    
    private double[] bubbleFloatAngles;
    private double[] bubbleFloatSpeeds;
    
    /**
     * Builder used for instantiating the controller. If any parameter is not specified, a default value will be used.
     */
    public static final class Builder {
        private final Context context;
        
        private boolean doRiseAnimation = true;
        private int bubbleRiseDurationMillisecondsMin = 900;
        private int bubbleRiseDurationMillisecondsMax = 1300;
        private float bubbleRiseDecelerationFactor = 3;
        private int dialogMarginDip = 20;
        
        private int bubbleCountMin = 35;
        private int bubbleCountMax = 40;
        private int bubbleSizeDipMin = 5;
        private int bubbleSizeDipMax = 20;
        private double bubbleFloatSpeedMin = 0.05; // in pixels per millisecond
        private double bubbleFloatSpeedMax = 0.1; // in pixels per millisecond
        
        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("'context' can not be NULL");
            }
            // Keeps only the application context so the controller does not hold on to an
            // Activity.
            this.context = context.getApplicationContext();
        }
        
        public Builder setDoRiseAnimation(boolean doRiseAnimation) {
            this.doRiseAnimation = doRiseAnimation;
            return this;
        }
        
        /**
         * Sets the min and max duration range (used for generating a random value for a bubble).
         * 
         * @param bubbleRiseDurationMillisecondsMin
         * @param bubbleRiseDurationMillisecondsMax
         */
        public Builder setRiseDurationMillisecondsRange(int bubbleRiseDurationMillisecondsMin, int bubbleRiseDurationMillisecondsMax) {
            if (bubbleRiseDurationMillisecondsMin < 0) {
                throw new IllegalArgumentException("'bubbleRiseDurationMillisecondsMin' can not be less than zero");
            }
            if (bubbleRiseDurationMillisecondsMin >= bubbleRiseDurationMillisecondsMax) {
                throw new IllegalArgumentException("'bubbleRiseDurationMillisecondsMin' must be less than 'bubbleRiseDurationMillisecondsMax'");
            }
            
            this.bubbleRiseDurationMillisecondsMin = bubbleRiseDurationMillisecondsMin;
            this.bubbleRiseDurationMillisecondsMax = bubbleRiseDurationMillisecondsMax;
            return this;
        }
        
        public Builder setBubbleRiseDecelerationFactor(float bubbleRiseDecelerationFactor) {
            if (bubbleRiseDecelerationFactor <= 0) {
                throw new IllegalArgumentException("'bubbleRiseDecelerationFactor' must be greater than zero");
            }
            this.bubbleRiseDecelerationFactor = bubbleRiseDecelerationFactor;
            return this;
        }
        
        /**
         * Sets the margin of the dialog in DPI's. Must not be less than zero.
         * 
         * It is needed to be set so that bubbles can be limited to showing only inside the dialog and not outside.
         * 
         * @param dialogMarginDip
         */
        public Builder setDialogMarginDip(int dialogMarginDip) {
            if (dialogMarginDip < 0) {
                throw new IllegalArgumentException("'dialogMarginDip' can not be less than zero");
            }
            this.dialogMarginDip = dialogMarginDip;
            return this;
        }
        
        /**
         * Sets the min and max count range (used for generating a random value for a bubble).
         * 
         * @param bubbleCountMin
         * @param bubbleCountMax
         */
        public Builder setBubbleCountRange(int bubbleCountMin, int bubbleCountMax) {
            if (bubbleCountMin < 0) {
                throw new IllegalArgumentException("'bubbleCountMin' can not be less than zero");
            }
            if (bubbleCountMin >= bubbleCountMax) {
                throw new IllegalArgumentException("'bubbleCountMin' must be less than 'bubbleCountMax'");
            }
            
            this.bubbleCountMin = bubbleCountMin;
            this.bubbleCountMax = bubbleCountMax;
            return this;
        }
        
        /**
         * Sets the min and max size range (used for generating a random value for a bubble).
         * 
         * Assumes values are set in DIP's. The FrameConfigurator class is used to convert from DPI to pixels.
         * 
         * @param bubbleSizeDipMin
         * @param bubbleSizeDipMax
         */
        public Builder setBubbleSizeDipRange(int bubbleSizeDipMin, int bubbleSizeDipMax) {
            if (bubbleSizeDipMin < 0) {
                throw new IllegalArgumentException("'bubbleSizeDipMin' can not be less than zero");
            }
            if (bubbleSizeDipMin >= bubbleSizeDipMax) {
                throw new IllegalArgumentException("'bubbleSizeDipMin' must be less than 'bubbleSizeDipMax'");
            }

            this.bubbleSizeDipMin = bubbleSizeDipMin;
            this.bubbleSizeDipMax = bubbleSizeDipMax;
            return this;
        }
        
        /**
         * Sets the range for the bubble float speed.
         * 
         * Assumes values are set in pixels per millisecond.
         * 
         * @param bubbleFloatSpeedMin
         * @param bubbleFloatSpeedMax
         */
        public Builder setBubbleFloatSpeedRange(double bubbleFloatSpeedMin, double bubbleFloatSpeedMax) {
            if (bubbleFloatSpeedMin < 0) {
                throw new IllegalArgumentException("'bubbleFloatSpeedMin' can not be less than zero");
            }
            if (bubbleFloatSpeedMin >= bubbleFloatSpeedMax) {
                throw new IllegalArgumentException("'bubbleFloatSpeedMin' must be less than 'bubbleFloatSpeedMax'");
            }
            
            this.bubbleFloatSpeedMin = bubbleFloatSpeedMin;
            this.bubbleFloatSpeedMax = bubbleFloatSpeedMax;
            return this;
        }
        
        public BubblesAnimationController build() {
            return new BubblesAnimationController(context, doRiseAnimation, bubbleRiseDurationMillisecondsMin, bubbleRiseDurationMillisecondsMax,
                    bubbleRiseDecelerationFactor, dialogMarginDip, bubbleCountMin, bubbleCountMax,
                    bubbleSizeDipMin, bubbleSizeDipMax, bubbleFloatSpeedMin, bubbleFloatSpeedMax);
        }
    }

    
    private BubblesAnimationController(
            Context context, boolean doRiseAnimation, int bubbleRiseDurationMillisecondsMin, int bubbleRiseDurationMillisecondsMax,
            float bubbleRiseDecelerationFactor, int dialogMarginDip, int bubbleCountMin, int bubbleCountMax,
            int bubbleSizeDipMin, int bubbleSizeDipMax, double bubbleFloatSpeedMin, double bubbleFloatSpeedMax) {
        this.context = context.getApplicationContext();
        this.doRiseAnimation = doRiseAnimation;
        this.bubbleRiseDurationMillisecondsMin = bubbleRiseDurationMillisecondsMin;
        this.bubbleRiseDurationMillisecondsMax = bubbleRiseDurationMillisecondsMax;
        this.bubbleRiseDecelerationFactor = bubbleRiseDecelerationFactor;
        this.dialogMarginDip = dialogMarginDip;
        this.bubbleCountMin = bubbleCountMin;
        this.bubbleCountMax = bubbleCountMax;
        this.bubbleSizeDipMin = bubbleSizeDipMin;
        this.bubbleSizeDipMax = bubbleSizeDipMax;
        this.bubbleFloatSpeedMin = bubbleFloatSpeedMin;
        this.bubbleFloatSpeedMax = bubbleFloatSpeedMax;
    }
    
    public void animateBackgroundBubbles(final FrameLayout bubbleSurface, final BubbleAnimationCallback callback) {
        // Place the bubbles
        placeBubbles(bubbleSurface);
        
        if (doRiseAnimation) {
            animateBubbleRise(bubbleSurface);
        }
        
        // Initiate a delayed notification that the animation has finished rising
        // This is needed for the floating animation since we have to wait until the rise animation has finished.
        // The notification is posted 300 ms before the end of the longest rise animation.
        
        handler.postDelayed(new Runnable() {
            public void run() {
                // callback is called with no null check, so a null callback throws here on the UI
                // thread.
                callback.onBubbleRiseEnd();
                
                // Animate floating
                animateBubbleFloat(bubbleSurface);
            }
        }, bubbleRiseDurationMillisecondsMax - 300);
    }
    
    /**
     * Creates views, adds them to a surface and persist them into a local list for later reference.  
     * 
     * @param bubbleSurface The surface on which bubbles should be drawn
     */
    private void placeBubbles(FrameLayout bubbleSurface) {
        // Picks a count in [bubbleCountMin, bubbleCountMax), so the max is never reached; with the
        // defaults 35 and 40 it yields 35 to 39 bubbles. The builder rejects min >= max, so
        // nextInt always gets a positive bound.
        final int numBubbles = bubbleCountMin + rand.nextInt(bubbleCountMax - bubbleCountMin);
        
        // These arrays grow on every call and are indexed by the same index as bubbleViews, so
        // the values of earlier bubbles are kept and new ones are appended after them.
        final int offset = bubbleViews.size();
        bubbleFloatAngles = Arrays.copyOf(bubbleFloatAngles == null ? new double[0] : bubbleFloatAngles, offset + numBubbles);
        bubbleFloatSpeeds = Arrays.copyOf(bubbleFloatSpeeds == null ? new double[0] : bubbleFloatSpeeds, offset + numBubbles);
        
        for (int i = 0; i < numBubbles; i++) {
            View curBubble = new View(context);
            
            // The size is picked in dip units and converted to pixels before it is used for the
            // layout params and the margins.
            final int size = bubbleSizeDipMin + rand.nextInt(bubbleSizeDipMax - bubbleSizeDipMin);
            final int sizePx = FrameConfigurator.pixelDimension(size, curBubble);
            final LayoutParams params = new FrameLayout.LayoutParams(
                    sizePx, sizePx, Gravity.LEFT | Gravity.TOP);
            
            final int marginPx = FrameConfigurator.pixelDimension(dialogMarginDip, bubbleSurface);
            final int maxWidth = FrameConfigurator.maxScreenWidth(context) - 2 * marginPx;
            final int maxHeight = FrameConfigurator.screenHeightWithoutStatusBar(context) - 2 * marginPx;
            // nextInt throws if maxWidth - sizePx is not positive, so the screen minus both margins
            // must be wider than the largest bubble.
            params.leftMargin = rand.nextInt(maxWidth - sizePx);
            params.topMargin = rand.nextInt(maxHeight - sizePx);
            curBubble.setLayoutParams(params);
            
            // Create a shape drawable and modify its paint color.
            // This results into less memory demands than allocating a Bitmap and then converting into Drawable.
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(getRandBubbleColorForInt(i));
            curBubble.setBackgroundDrawable(circle);
            
            bubbleViews.add(curBubble);
            
            // Add bubbles to the bottom of the surface so that they draw below other overlay items!
            bubbleSurface.addView(curBubble, 0);
            
            // The angle is uniform in [0, 2π) radians; animateFloat relies on it staying in that
            // range to pick a quadrant.
            bubbleFloatAngles[offset + i] = (double)rand.nextFloat() * 2d * Math.PI;
            bubbleFloatSpeeds[offset + i] = bubbleFloatSpeedMin + rand.nextDouble() * (bubbleFloatSpeedMax - bubbleFloatSpeedMin);
        }
    }
    
    private void animateBubbleRise(FrameLayout bubbleSurface) {
        for (View bubble : bubbleViews) {
            final int marginPx = FrameConfigurator.pixelDimension(dialogMarginDip, bubbleSurface);
            final int maxHeight = FrameConfigurator.screenHeightWithoutStatusBar(context) - (2 * marginPx);
            
            TranslateAnimation trans = new TranslateAnimation(
                    // No translation needed on X-axis
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    
                    // Need to rise from the bottom so start the animation bottom of the surface reduced with the bubble height
                    Animation.ABSOLUTE, maxHeight - FrameConfigurator.pixelDimension(bubbleSizeDipMax, bubble),
                    Animation.ABSOLUTE, 0);
            
            // Generate a random rise duration for the current bubble
            final int duration = bubbleRiseDurationMillisecondsMin + rand.nextInt(bubbleRiseDurationMillisecondsMax - bubbleRiseDurationMillisecondsMin); 
            
            // Add a start offset to all bubbles so that the end of this animation equals 'bubbleRiseDurationMillisecondsMax'
            trans.setStartOffset(bubbleRiseDurationMillisecondsMax - duration);
            trans.setDuration(duration);
            trans.setInterpolator(new DecelerateInterpolator(bubbleRiseDecelerationFactor));
            
            bubble.startAnimation(trans);
        }
    }
    
    private void animateBubbleFloat(FrameLayout bubbleSurface) {
        // Animate the floating of each and every bubble
        for (int i = 0; i < bubbleViews.size(); i++) {
            animateFloat(bubbleSurface, i);
        }
    }
    
    private void animateFloat(final FrameLayout bubbleSurface, int bubbleIndex) {
        // Draw bubbles on the entire surface so that they can go under the dialog
        final double surfaceX0 = 0d;
        final double surfaceX1 = bubbleSurface.getWidth();
        final double surfaceY0 = 0d;
        final double surfaceY1 = bubbleSurface.getHeight();
        
        final View bubble = bubbleViews.get(bubbleIndex);
        final LayoutParams params = (LayoutParams)bubble.getLayoutParams();
        
        // A bubble collides once its center is within one pixel of a surface edge; bubbles may
        // reach half their size past an edge.
        final boolean collisionLeft = (params.leftMargin < surfaceX0 - params.width / 2 + 1),
                collisionRight = (params.leftMargin > surfaceX1 - params.width / 2 - 1),
                collisionUp = (params.topMargin < surfaceY0 - params.height / 2 + 1),
                collisionDown = (params.topMargin > surfaceY1 - params.height / 2 - 1);
        
        if (collisionLeft || collisionRight) {
            if (collisionLeft) {
                params.leftMargin = (int)(surfaceX0 - params.width / 2);
            } else {
                params.leftMargin = (int)(surfaceX1 - params.width / 2);
            }
            
            // A side wall mirrors the angle across the vertical axis (π - a); for example, 0.5
            // becomes about 2.64. A top or bottom wall below uses 2π - a. Both can apply in the
            // same step at a corner.
            bubbleFloatAngles[bubbleIndex] = (float)Math.PI - bubbleFloatAngles[bubbleIndex];
        }
        if (collisionUp || collisionDown) {
            if (collisionUp) {
                params.topMargin = (int)(surfaceY0 - params.height / 2);
            } else {
                params.topMargin = (int)(surfaceY1 - params.height / 2);
            }
            bubbleFloatAngles[bubbleIndex] = 2d * Math.PI - bubbleFloatAngles[bubbleIndex];
        }
        
        // π - a can go negative when a > π; adding 2π brings it back into [0, 2π) before the
        // quadrant checks below.
        if (bubbleFloatAngles[bubbleIndex] < 0) {
            bubbleFloatAngles[bubbleIndex] = 2d * Math.PI + bubbleFloatAngles[bubbleIndex];
        }
        
        final double a = bubbleFloatAngles[bubbleIndex];
        final double speed = bubbleFloatSpeeds[bubbleIndex];
        
        final double tanA = Math.tan(a);

        final double centerX = params.leftMargin + params.width / 2,
                centerY = params.topMargin + params.height / 2;
        
        double moveDltX, moveDltY;
        // Each quadrant estimates how far the bubble travels before it reaches the boundary it is
        // heading for. Angles exactly at 0, π/2, and so on make tan either zero or huge, and the
        // clamps below bound the result.
        if (a < Math.PI / 2) {
            moveDltX = centerY / tanA + 1;
            moveDltY = (centerX - surfaceX1) * tanA - 1;
        } else if (a < Math.PI) {
            moveDltX = centerY / tanA - 1;
            moveDltY = centerX * tanA - 1;
        } else if (a < 3 * Math.PI / 2) {
            moveDltX = (centerY - surfaceY1) / tanA - 1;
            moveDltY = centerX * tanA + 1;
        } else {
            moveDltX = (centerY - surfaceY1) / tanA + 1;
            moveDltY = (centerX - surfaceX1) * tanA + 1;
        }
        // Only one axis is clamped per step. The final else changes moveDltY even when nothing
        // overflowed, so the move always ends at a boundary.
        if (params.leftMargin + moveDltX < surfaceX0 - params.width / 2) {
            moveDltX = -centerX;
        } else if (params.leftMargin + moveDltX > surfaceX1 - params.width / 2) {
            moveDltX = surfaceX1 - centerX;
        } else if (params.topMargin + moveDltY < surfaceY0 - params.height / 2) {
            moveDltY = -centerY;
        } else {
            moveDltY = surfaceY1 - centerY; 
        }
        
        // Start from the previous position and move to the new layout position
        final TranslateAnimation trans = new TranslateAnimation(
                Animation.ABSOLUTE, (float)-moveDltX, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, (float)-moveDltY, Animation.ABSOLUTE, 0);
        
        // Duration is distance divided by speed in px/ms; for example, 100 px at 0.05 px/ms takes
        // 2000 ms.
        final int duration = (int)(Math.sqrt(Math.pow(moveDltX, 2) + Math.pow(moveDltY, 2)) / speed); 
        
        trans.setDuration(duration);
        trans.setInterpolator(new LinearInterpolator());
        trans.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {
                bubbleFloatAnimationEnd(bubbleSurface, animation);
            }
        });
        // Keeps the end frame shown until the next animation replaces it, which stops the bubble
        // flickering between steps.
        trans.setFillAfter(true);
        
        params.leftMargin += moveDltX;
        params.topMargin += moveDltY;
        
        bubble.setLayoutParams(params);
        bubble.startAnimation(trans);
        
        // Keep track of this new animation
        floatAnimations.put(bubbleIndex, trans);
    }
    
    private void bubbleFloatAnimationEnd(FrameLayout bubbleSurface, Animation animationFinished) {
        int thisBubble = -1;
        // This relies on the map keys being exactly 0..size-1. Each bubble keeps only its latest
        // animation, so a finished animation that has been replaced is ignored.
        for (int i = 0; i < floatAnimations.size(); i++) {
            if (floatAnimations.get(i) == animationFinished) {
                thisBubble = i;
                break;
            }
        }
        
        if (thisBubble >= 0) {
            // Cancels the animation that just finished before the next step is started for the
            // same bubble; each end keeps the float going with no limit.
            animationFinished.cancel();
            
            animateFloat(bubbleSurface, thisBubble);
        }
    }
    
    /**
     * Picks a bubble color for the given bubble index.
     * 
     * The first 8 bubbles cycle through the four colors; all later bubbles get a random one of them.
     * 
     * @param i The bubble index
     * @return A color value for encoding alpha, red, green, and blue
     */
    private int getRandBubbleColorForInt(int i) {
        final int derivedSeed;
        // Indices 0 to 7 run through seeds 0,1,2,3 twice, so the first eight bubbles show each
        // color twice. The default case is never reached because the seed is always 0 to 3.
        if (i < 8) {
            // First 8 bubbles use for sure different colors (aka do it planned)
            derivedSeed = i % 4;
        } else {
            // All other bubbles are maybe the same color as anybody else
            derivedSeed = rand.nextInt(4);
        }
        
        // 80 percent alphatransparent values!
        final int A = 0xCC;
        
        final int color;
        switch(derivedSeed) {
            case 0:
                color = Color.argb(A, 0xFF, 0xBE, 0x3C);
                break;
            case 1:
                color = Color.argb(A, 0x46, 0xEB, 0xEB);
                break;
            case 2:
                color = Color.argb(A, 0xFF, 0x5A, 0x64);
                break;
            case 3:
                color = Color.argb(A, 0x96, 0x37, 0xA0);
                break;
            default:
                color = Color.rgb(0, 0, 0);
        }
        return color;
    }
}
