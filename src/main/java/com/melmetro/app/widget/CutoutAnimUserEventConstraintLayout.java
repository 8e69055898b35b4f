/*
 * Layout that erases a transparent circle from the centre of what it draws, sized by a fraction
 * from 0 to 1 of half its diagonal. The fraction is set with clamping or driven from 0 to 1 by an
 * accelerating animator, and each change invalidates the view. Erasing uses a CLEAR-mode paint on
 * a hardware layer, applied both in onDraw and after the children draw.
 */
package com.melmetro.app.widget;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;

public class CutoutAnimUserEventConstraintLayout extends UserEventConstraintLayout {
    public float cutoutRadius = 0.0f;
    public Paint clearPaint;
    public ValueAnimator animator;

    /**
     * Cancel leaves cutoutRadius at the value the animator last wrote and sends cancel and then
     * end callbacks to its listeners.
     */
    public void cancelAnimator() {
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.cancel();
        }
        this.animator = null;
    }

    public final void initPaint() {
        // ViewGroups skip onDraw by default; this turns it on so the cutout is drawn there too.
        setWillNotDraw(false);
        setLayerType(2, null);
        this.clearPaint = new Paint(1);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (this.cutoutRadius > 0.0f) {
            // Children draw into a separate layer so the clear below removes only their pixels;
            // restore then composites that layer back.
            canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // Clear a centered circle whose diameter is the given fraction of the canvas diagonal
            canvas.drawCircle((float) (width / 2), (float) (height / 2), (float) ((int) Math.ceil(Math.sqrt(Math.pow((double) width, 2.0d) + Math.pow((double) height, 2.0d)) * ((double) this.cutoutRadius) / 2.0d)), this.clearPaint);
            canvas.restore();
            return;
        }
        super.dispatchDraw(canvas);
    }

    public void setCutoutRadius(float radius) {
        this.cutoutRadius = Math.min(Math.max(radius, 0.0f), 1.0f);
        invalidate();
    }

    /**
     * Writes the field without clamping or invalidating; the update listener passes values already
     * between 0 and 1 and invalidates on its own.
     */
    public static float updateCutoutRadius(CutoutAnimUserEventConstraintLayout cutoutAnimUserEventConstraintLayout, float radius) {
        cutoutAnimUserEventConstraintLayout.cutoutRadius = radius;
        return radius;
    }

    public void startCutoutAnimation(long duration, AnimatorListenerAdapter animatorListenerAdapter) {
        // Any earlier run is cancelled first, so its listener gets cancel and end callbacks before
        // the new run starts.
        cancelAnimator();
        this.animator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        this.animator.setDuration(duration);
        this.animator.setInterpolator(new AccelerateInterpolator());
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                CutoutAnimUserEventConstraintLayout.updateCutoutRadius(CutoutAnimUserEventConstraintLayout.this, ((Float) valueAnimator.getAnimatedValue()).floatValue());
                CutoutAnimUserEventConstraintLayout.this.invalidate();
            }
        });
        if (animatorListenerAdapter != null) {
            this.animator.addListener(animatorListenerAdapter);
        }
        this.animator.start();
    }

    @Override
    public void onDetachedFromWindow() {
        if (this.animator != null && this.animator.isRunning()) {
            // end() jumps to the final value of 1 and fires end callbacks, so a completion
            // listener still runs when the view leaves the window.
            this.animator.end();
        }
        this.animator = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.cutoutRadius > 0.0f) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // Example: a 300 by 400 canvas has a 500 px diagonal, so a fraction of 0.5 gives
            // radius 125 and a fraction of 1 gives 250, which reaches the corners.
            canvas.drawCircle((float) (width / 2), (float) (height / 2), (float) ((int) Math.ceil(Math.sqrt(Math.pow((double) width, 2.0d) + Math.pow((double) height, 2.0d)) * ((double) this.cutoutRadius) / 2.0d)), this.clearPaint);
        }
    }

    public CutoutAnimUserEventConstraintLayout(Context context) {
        super(context);
        initPaint();
    }

    public CutoutAnimUserEventConstraintLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
    }

    public CutoutAnimUserEventConstraintLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initPaint();
    }
}
