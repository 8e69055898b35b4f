/*
 * Slides a RelativeLayout vertically with an 800 ms accelerating translate. expand makes the view
 * visible and moves it from a Y offset of translateDist pixels back to its place. contract moves
 * it from its place to translateDist and then hides it. Each call stores the view and callback,
 * and onAnimationEnd identifies the finished animation by identity before reporting through
 * IOfferDescAnimCallback.
 */
package com.melmetro.app.offers;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class OfferDescAnimationController implements Animation.AnimationListener {
	
	private static final int DETAILS_TRANSLATE_ANIM_DURATION = 800;
	private RelativeLayout viewToAnimate;
	private TranslateAnimation openAnim;
	private TranslateAnimation closeAnim;
	private IOfferDescAnimCallback callback;
	
	public interface IOfferDescAnimCallback {
		public void viewDoneExpanding();
		public void viewDoneContracting();
	}

	/**
	 * Clearing the listeners stops a late animation end from reaching a callback after teardown.
	 */
	public void destroy() {
		if(viewToAnimate != null) {
			viewToAnimate.clearAnimation();
			viewToAnimate = null;
		}
		if(openAnim != null) {
			openAnim.setAnimationListener(null);
			openAnim = null;
		}
		if(closeAnim != null) {
			closeAnim.setAnimationListener(null);
			closeAnim = null;
		}
	}
	
	public void expand(IOfferDescAnimCallback callback, RelativeLayout viewToMove, int translateDist) {
		this.callback = callback;
		viewToAnimate = viewToMove;
		// X stays at 0 relative to the view itself; only Y moves, from the absolute translateDist
		// to 0.
		openAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.ABSOLUTE, translateDist, TranslateAnimation.ABSOLUTE, 0);
		openAnim.setDuration(DETAILS_TRANSLATE_ANIM_DURATION);
		openAnim.setInterpolator(new AccelerateInterpolator());
		openAnim.setAnimationListener(this);
		viewToAnimate.setVisibility(View.VISIBLE);
		viewToAnimate.startAnimation(openAnim);
		
	}
	
	public void contract(IOfferDescAnimCallback callback, RelativeLayout view, int translateDist) {
		this.callback = callback;
		viewToAnimate = view;
		closeAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, translateDist);
		closeAnim.setDuration(DETAILS_TRANSLATE_ANIM_DURATION);
		closeAnim.setInterpolator(new AccelerateInterpolator());
		closeAnim.setAnimationListener(this);
		viewToAnimate.startAnimation(closeAnim);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// After expanding, the view and callback are released. After contracting they are kept, so
		// the view is hidden and the callback told only if destroy has not cleared the view in the
		// meantime.
		if(animation == openAnim) {
			openAnim = null;
			viewToAnimate = null;
			callback.viewDoneExpanding();
			callback = null;
		} else if(animation == closeAnim){
			closeAnim = null;
			if(viewToAnimate != null) {
				viewToAnimate.setVisibility(View.GONE);
				callback.viewDoneContracting();
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
