/*
 * Flips one RelativeLayout out and a second one in, in two halves, then reports completion through
 * IFlipCallback. startFlip plays flip1 on layout1, squeezing it to zero width and 70% height. When
 * flip1 ends, the first listener hides layout1 and plays flip2 on layout2, which grows back from
 * zero width. When flip2 ends, the second listener calls flipViewFinished. The constructor builds
 * both animations once, and every later startFlip call reuses them.
 */
package com.melmetro.app.animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.melmetro.app.controllers.IFlipCallback;

public class FlipViews {

	/**
	 * Length of each half in milliseconds, so a whole flip takes 500 ms.
	 */
	final private static int FLIP_DURATION = 250;
	
	private IFlipCallback flipCallback;
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private ScaleAnimation flip1;
	private ScaleAnimation flip2;
	
	/**
	 * Attached to flip1 so that layout2 only appears once layout1 has fully collapsed.
	 */
	private AnimationListener flipAnimationListener = new AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			layout1.setVisibility(View.INVISIBLE);
			layout2.startAnimation(flip2);
			layout2.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// do nothing
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// do nothing
		}
	};
	
	/**
	 * Attached to flip2, so the callback fires only after the second half has finished.
	 */
	private AnimationListener flipAnimationEndListener = new AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			flipCallback.flipViewFinished();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// do nothing
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// do nothing
		}
	};
	
	public FlipViews(RelativeLayout layout1, RelativeLayout layout2, IFlipCallback flipCallback) {
		this.layout1 = layout1;
		this.layout2 = layout2;
		this.flipCallback = flipCallback;
		// The pivot is the layout's centre in pixels, read when the constructor runs; for example,
		// a layout 400 px wide and 300 px tall scales about (200, 150).
		flip1 = new ScaleAnimation(1f, 0f, 1f, 0.7f, layout1.getWidth() / 2, layout1.getHeight() / 2);
		flip1.setDuration(FlipViews.FLIP_DURATION);
		flip1.setInterpolator(new AccelerateInterpolator());
		flip1.setAnimationListener(flipAnimationListener);
		flip2 = new ScaleAnimation(0f, 1f, 0.7f, 1f, layout2.getWidth() / 2, layout2.getHeight() / 2);
		flip2.setDuration(FlipViews.FLIP_DURATION);
		flip2.setInterpolator(new AccelerateInterpolator());
		flip2.setAnimationListener(flipAnimationEndListener);
	}
	
	public void startFlip() {
		layout1.startAnimation(flip1);
	}
}
