/*
 * Chooses screen-change animations from the old and new context strings. Moves within one context
 * use horizontal slides loaded from resources, with their duration forced to 300 ms. Entering the
 * "oa" context slides the new screen up from the bottom over 1500 ms, and leaving it slides the
 * old screen back down. The push and pop methods may return null or an empty set when one side
 * should not animate, so callers must handle both. The four top and bottom helpers wrap resource
 * animations without changing their durations.
 */
package com.melmetro.app.animation;

import android.app.Activity;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.melmetro.app.R;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FrameConfigurator;

public class ScreenTransitionAnimations {
	
	/**
	 * Duration in ms of the slide into and out of the "oa" context, five times the regular 300 ms.
	 */
	private static final int DEFAULT_OA_TRANSITION_TIMING = 1500;
	private static final int DEFAULT_TRANSITION_TIMING = 300;
	
	/*******************************************************************************************************
						Private Native Animation Transitions
	*******************************************************************************************************/
	
	// load the specified animation and set it to the default duration of 300 ms
	private static Animation getAnimation (Context context, int id) {
		Animation anim = AnimationUtils.loadAnimation(context, id);
		// Overrides any duration in the resource, so all four push and pop slides last the same
		// time.
		anim.setDuration (DEFAULT_TRANSITION_TIMING);
		return anim;
	}

	private static Animation getPushEnterAnimation (Context context) {
		Animation enterAnim = getAnimation (context, R.anim.slide_in_right);
		return enterAnim;
	}
	
	private static Animation getPushExitAnimation (Context context) {
		Animation exitAnim = getAnimation (context, R.anim.slide_out_left);		
		return exitAnim;
	}
	
	private static Animation getPopEnterAnimation (Context context) {
		Animation enterAnim = getAnimation (context, R.anim.slide_in_left);
		return enterAnim;
	}
	
	private static Animation getPopExitAnimation (Context context) {
		Animation exitAnim = getAnimation (context, R.anim.slide_out_right);
		return exitAnim;
	}
	
	/**
	 * Moves vertically by the full screen height in absolute pixels: entering runs from
	 * screenHeight to 0, leaving from 0 to screenHeight. With a height of 1920 px, an entering
	 * view starts one screen below its place and ends at it.
	 */
	private static Animation getOAContextAnimation (Activity activity, boolean isEnterAnimation) {
		int screenHeight = FrameConfigurator.maxScreenHeight(activity);
		int startingHeight = isEnterAnimation ? screenHeight : 0;
		int endingHeight = isEnterAnimation ? 0 : screenHeight;
		Animation transition = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, startingHeight, Animation.ABSOLUTE, endingHeight); 	
		transition.setDuration (DEFAULT_OA_TRANSITION_TIMING);
		return transition;
	}
	
	/*******************************************************************************************************
								Public Transition Animations
	 *******************************************************************************************************/
	
	public static AnimationSet getCorrectPushEnterAnimation (Activity activity, AppScreen to, 
							String oldContext, String newContext) {
		AnimationSet set = new AnimationSet(true);
		// oldContext must not be null, since equals is called on it first.
		if (oldContext.equals(newContext))
			// If the contexts are the same, always do a default slide animation
			set.addAnimation(ScreenTransitionAnimations.getPushEnterAnimation(activity));
		else {
			// Only a move into "oa" rises from the bottom; any other change of context uses the
			// regular slide.
			if (newContext.equals("oa"))
				set.addAnimation(ScreenTransitionAnimations.getOAContextAnimation(activity, true));
			else 
				set.addAnimation(ScreenTransitionAnimations.getPushEnterAnimation(activity));				
		}
		return set;		
	}
	
	public static AnimationSet getCorrectPushExitAnimation (Activity activity, AppScreen to, 
							String oldContext, String newContext) {
		AnimationSet set = new AnimationSet(true);
		if (oldContext.equals(newContext)) {
			// If the contexts are the same, always do a default slide animation
			set.addAnimation(ScreenTransitionAnimations.getPushExitAnimation(activity));
		}
		else {			

			// A move into "oa" returns null here, so only the entering screen gets an animation;
			// any other change of context returns an empty set.
			if (newContext.equals("oa")) {
				// no animations needed actually
				set = null;
			}						
		}
		return set;
	}

	public static AnimationSet getCorrectPopExitAnimation (Activity activity, AppScreen to, 
							String oldContext, String newContext) {
		AnimationSet set = new AnimationSet(true);
		if (oldContext.equals(newContext))
			// If the contexts are the same, always do a default slide animation
			set.addAnimation(ScreenTransitionAnimations.getPopExitAnimation(activity));
		else {
			// Leaving "oa" slides the old screen down off the bottom, the reverse of the push
			// enter; any other change of context returns an empty set.
			if (oldContext.equals("oa"))
				set.addAnimation(ScreenTransitionAnimations.getOAContextAnimation(activity, false));
		}
		return set;
	}
	
	public static AnimationSet getCorrectPopEnterAnimation (Activity activity, AppScreen to, 
							String oldContext, String newContext) {
		AnimationSet set = new AnimationSet(true);
		if (oldContext.equals(newContext))
			// If the contexts are the same, always do a default slide animation
			set.addAnimation(ScreenTransitionAnimations.getPopEnterAnimation(activity));
		else {
			// Popping out of "oa" returns null here, pairing with the downward exit from
			// getCorrectPopExitAnimation; any other change of context gives an empty set.
			if (oldContext.equals("oa")) 
				set = null;
		}
		return set;
	}
	
	public static AnimationSet getSlideInBottomAnimation(Context context) {
		AnimationSet set = new AnimationSet(true);
		// Unlike getAnimation, no duration is set here, so the resource's own timing is kept; the
		// three helpers below work the same way.
		Animation slideBottom = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
		set.addAnimation(slideBottom);
		return set;
	}
	
	public static AnimationSet getSlideOutBottomAnimation(Context context) {
		AnimationSet set = new AnimationSet(true);
		Animation slideBottom = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
		set.addAnimation(slideBottom);
		return set;
	}
	
	public static AnimationSet getSlideInTopAnimation(Context context) {
		AnimationSet set = new AnimationSet(true);
		Animation slideBottomTranstion = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
		set.addAnimation(slideBottomTranstion);
		return set;
	}
	
	public static AnimationSet getSlideOutTopAnimation(Context context) {
		AnimationSet set = new AnimationSet(true);
		Animation slideOutTopTransition = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
		set.addAnimation(slideOutTopTransition);
		return set;
	}


}
