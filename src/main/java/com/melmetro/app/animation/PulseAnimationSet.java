/*
 * Builds a two-step scale pulse about a view's centre: grow from the min factors to the max
 * factors, then settle to a final scale. Both steps sit in one AnimationSet, so their transforms
 * multiply. Fill-after holds the max scale in place, so the second step scales relative to that
 * max.
 */
package com.melmetro.app.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class PulseAnimationSet {

	private float minX;
	private float maxX;
	private float minY;
	private float maxY;
	private int pulseOutDuration;
	private int pulseInDuration;
	
	public PulseAnimationSet(float minX, float maxX, float minY, float maxY, int pulseOutDuration, int pulseInDuration) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
		this.pulseOutDuration = pulseOutDuration;
		this.pulseInDuration = pulseInDuration;
	}
	
	public AnimationSet getPulseAnimationSet() {
		// With no arguments, the pulse returns the view to normal size with no start delay.
		return getPulseAnimationSet(1.0f, 1.0f, 0);
	}

	public AnimationSet getPulseAnimationSet(float finalX, float finalY, int initialOffset) {
		ScaleAnimation zoom_out = new ScaleAnimation(minX, maxX, minY, maxY, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		zoom_out.setStartOffset(initialOffset);
		zoom_out.setDuration(pulseOutDuration);
		zoom_out.setInterpolator(new AccelerateInterpolator());
		zoom_out.setFillAfter(true);
		
		// The set multiplies this step by the held max, so dividing by maxX lands on finalX
		// overall. For example, with maxX 1.2 and finalX 1.0 this step ends near 0.833, and 1.2 ×
		// 0.833 = 1.0. maxX and maxY must not be zero.
		ScaleAnimation zoom_in = new ScaleAnimation(1.0f, finalX / maxX, 1.0f, finalY / maxY, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Starts exactly when the grow step ends; both steps are shifted by initialOffset.
		zoom_in.setStartOffset(pulseOutDuration + initialOffset);
		zoom_in.setDuration(pulseInDuration);
		zoom_in.setInterpolator(new AccelerateInterpolator());
		zoom_in.setFillAfter(true);
		
		AnimationSet pulseAnimation = new AnimationSet(false);
		pulseAnimation.addAnimation(zoom_out);
		pulseAnimation.addAnimation(zoom_in);
		return pulseAnimation;
	}

}
