/*
 * Static factories for short scale-plus-fade AnimationSets, plus a listener that hides a view when
 * an animation ends. Each set shares its interpolator and applies one duration to both children,
 * so the fade and the scale run in step. The entering and leaving variants mirror each other.
 * SlideInAnimationListener can be attached to an exit set so the view is set GONE once it has
 * faded.
 */
package com.melmetro.app.animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

public class SKAnimationUtils {

	/**
	 * Smallest scale of the overlay dialog: it enters from 80% size and leaves by shrinking back
	 * to it.
	 */
	private final static float DIALOG_ANIMATION_MINIMUM_SCALE = 0.8f;

	public static AnimationSet getSlideDownAnimation(long duration) {
		AnimationSet slideDownAnimationSet = new AnimationSet(true);
		AlphaAnimation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
		// Grows from 90% width and 80% height to full size about the top centre (y pivot 0.0), so
		// the view unfolds downward from its top edge.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.8f, 1.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.0f);

		slideDownAnimationSet.addAnimation(fadeAnimation);
		slideDownAnimationSet.addAnimation(scaleAnimation);
		slideDownAnimationSet.setDuration(duration);

		return slideDownAnimationSet;
	}

	public static AnimationSet getSlideInAnimation(long duration) {
		AnimationSet slideDownAnimationSet = new AnimationSet(true);
		// Reverse of getSlideDownAnimation: the view fades out while shrinking toward its top
		// edge.
		AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.8f, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.0f);

		slideDownAnimationSet.addAnimation(fadeAnimation);
		slideDownAnimationSet.addAnimation(scaleAnimation);
		slideDownAnimationSet.setDuration(duration);

		return slideDownAnimationSet;
	}

	/**
	 * Animation listener that hides the given view when the animation is finished
	 */
	public static class SlideInAnimationListener implements Animation.AnimationListener {

		private View viewToHide;

		public SlideInAnimationListener(View viewToHide) {
			this.viewToHide = viewToHide;
		}


		@Override
		public void onAnimationStart(Animation animation) {
			// do nothing
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// A null view is ignored; GONE, unlike INVISIBLE, also gives up the view's layout
			// space.
			if (viewToHide != null) {
				viewToHide.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// do nothing
		} 

	}
	/**
	 * Return animation set with animations for Animating an overlay dialog view on
	 * @param animDuration - Animation duration
	 * @return the animation set for animating in
	 */
	public static AnimationSet getOverlayDialogEnterAnimation(long animDuration) {

		// Scales about the centre from 0.8 to full size while fading in; the shared decelerate
		// interpolator makes both slow down together at the end.
		AnimationSet animationSet = new AnimationSet(true);

		ScaleAnimation scaleAnimation = new ScaleAnimation(DIALOG_ANIMATION_MINIMUM_SCALE, 1.0f, 
				DIALOG_ANIMATION_MINIMUM_SCALE, 1.0f, 
				Animation.RELATIVE_TO_SELF, 
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setInterpolator(new DecelerateInterpolator());
		animationSet.setDuration(animDuration);

		return animationSet;
	}


	/**
	 * Return animation set with animations for Animating an overlay dialog view off
	 * @param animDuration - Animation duration
	 * @return the animation set for animating out
	 */
	public static AnimationSet getOverlayDialogExitAnimation(long animDuration) {

		AnimationSet animationSet = new AnimationSet(true);


		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 
				DIALOG_ANIMATION_MINIMUM_SCALE, 
				1.0f, 
				DIALOG_ANIMATION_MINIMUM_SCALE, 
				Animation.RELATIVE_TO_SELF, 
				0.5f, 
				Animation.RELATIVE_TO_SELF, 
				0.5f);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);


		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		// Accelerate mirrors the enter animation's decelerate, so the dialog starts leaving slowly
		// and then speeds up.
		animationSet.setInterpolator(new AccelerateInterpolator());
		animationSet.setDuration(animDuration);

		return animationSet;
	}}
