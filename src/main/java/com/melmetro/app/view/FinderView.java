/*
 * Dims the whole view with a translucent fill and cuts a transparent rounded window, outlined by a
 * stroke, out of its center. The window size is kept as percentages of the view's width and
 * height. setSize sets them directly, and animateSizeWithInterpolator interpolates them with a
 * ValueAnimator; both only change the fields and invalidate. onDraw converts the percentages to
 * pixels on every frame. At most one animation is kept in the animator field, because each new
 * size change cancels the previous one.
 */
package com.melmetro.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melmetro.app.R;

public class FinderView extends View {
	public Paint clearPaint;
	public Paint borderPaint;
	public RectF bounds;

	public ValueAnimator animator;

	public float widthPercent = 100;
	public float heightPercent = 100;
	public int radius = 0;
	public int backgroundColor = Color.parseColor("#66000000");
	public int borderColor = Color.parseColor("#ffffffff");

	public FinderView(Context context) {
		super(context);
		initPaints();
	}

	public FinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		initPaints();
	}

	public FinderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		initPaints();
	}

	public void cancelAnimation() {
		// Acts only on a running animation. A cancelled ValueAnimator also calls onAnimationEnd on
		// its listeners, and that listener nulls the field too.
		if (animator != null && animator.isRunning()) {
			animator.cancel();
			animator = null;
		}
	}

	public final void initPaints() {
		this.setWillNotDraw(false);

		// Without this, porter duff xfer mode does not work
        this.setLayerType(LAYER_TYPE_HARDWARE, null);

		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The border color is copied into the paint only here, so readAttributes must run before
		// initPaints for a styled color to show. Later writes to borderColor alone do not change
		// the drawn border.
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(6.0F);
		borderPaint.setStyle(Paint.Style.STROKE);

		bounds = new RectF();
	}

	public final void readAttributes(final Context context,
			final AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FinderView);

		// Styleable entries are read by index. A missing width or height falls back to 100, which
		// makes the window as large as the view.
		widthPercent = a.getFloat(4, 100);
		heightPercent = a.getFloat(1,
				100);
		radius = a.getDimensionPixelSize(3, 0);
		backgroundColor = a.getColor(2,
				backgroundColor);
		borderColor = a.getColor(0,
				borderColor);

		a.recycle();
	}

	public void setSize(float widthPercent, float heightPercent) {
		cancelAnimation();
		this.widthPercent = widthPercent;
		this.heightPercent = heightPercent;
		invalidate();
	}

	public float startWidthPercent = widthPercent;
	public float startHeightPercent = heightPercent;

	public void animateSize(final float dstWidthPercent,
			final float dstHeightPercent, final long duration) {
		animateSizeWithInterpolator(dstWidthPercent, dstHeightPercent,
				duration, null);
	}

	public void animateSizeWithInterpolator(final float dstWidthPercent,
			final float dstHeightPercent, final long duration,
			TimeInterpolator interpolator) {
		cancelAnimation();

		// Snapshotting the current size lets a new animation continue from wherever a cancelled
		// one stopped, instead of jumping.
		startWidthPercent = widthPercent;
		startHeightPercent = heightPercent;

		animator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
		animator.setInterpolator(interpolator);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();

				// Linear blend from the snapshot to the target: from 100 toward 60, an animated
				// value of 0.5 gives 80.
				widthPercent = startWidthPercent
						+ (dstWidthPercent - startWidthPercent) * value;
				heightPercent = startHeightPercent
						+ (dstHeightPercent - startHeightPercent) * value;

				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				animator = null;
			}
		});

		animator.start();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (animator != null && animator.isRunning()) {
			// end() jumps to the final values, so the window is left at its target size rather
			// than stopping midway.
			animator.end();
		}

		animator = null;
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// On a 1080-pixel-wide canvas with widthPercent 80, rectWidth is 864 and left is 108,
		// which centers the window.
		int rectWidth = Math.round(width * widthPercent / 100);
		int rectHeight = Math.round(height * heightPercent / 100);

		int top = (height - rectHeight) / 2;
		int left = (width - rectWidth) / 2;

		bounds.set(left, top, left + rectWidth, top + rectHeight);

		// The fill comes first, then the CLEAR paint erases the window, then the border is
		// stroked. Drawing the border before the clear would let the clear erase it.
		canvas.drawColor(backgroundColor);
		canvas.drawRoundRect(bounds, radius, radius, clearPaint);
		canvas.drawRoundRect(bounds, radius, radius, borderPaint);
	}

	public void setRadius(int radius) {
		this.radius = radius;
		invalidate();
	}
}
