/*
 * Slides a details view in or out vertically with an 800 ms accelerating translate and reports
 * completion through IOfferDescAnimCallback. expand and contract each store the callback, view and
 * a new animation, register this object as listener and start the animation. onAnimationEnd tells
 * the two apart by comparing against the stored animations. destroy stops the view's animation and
 * detaches both listeners.
 */
package com.melmetro.app.storycards;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * Controller to animate expansion and contraction of the story card details
 */

public class StoryCardDetailsAnimationController implements Animation.AnimationListener {

    private static final int DETAILS_TRANSLATE_ANIM_DURATION = 800;

    private IOfferDescAnimCallback callback;
    private RelativeLayout viewToAnimate;

    public interface IOfferDescAnimCallback {
        void viewDoneExpanding();
        void viewDoneContracting();
    }

    /**
     * Kept so onAnimationEnd can match by identity. Each is nulled when it ends or in destroy, so
     * a stale end event matches neither.
     */
    private TranslateAnimation openAnim;
    private TranslateAnimation closeAnim;

    /**
     * Nulls the view and both animations but leaves callback holding its last value.
     */
    public void destroy() {
        if (viewToAnimate != null) {
            viewToAnimate.clearAnimation();
            viewToAnimate = null;
        }
        if (openAnim != null) {
            openAnim.setAnimationListener(null);
            openAnim = null;
        }
        if (closeAnim != null) {
            closeAnim.setAnimationListener(null);
            closeAnim = null;
        }
    }

    public void expand(IOfferDescAnimCallback callback, RelativeLayout viewToMove, int expansionDistance) {
        this.callback = callback;
        viewToAnimate = viewToMove;
        // Starts offset by expansionDistance pixels on Y and ends at the laid-out position, with
        // no X movement; for example, 300 slides the view up from 300 px below its place.
        openAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, expansionDistance,
                Animation.ABSOLUTE, 0);
        openAnim.setDuration(DETAILS_TRANSLATE_ANIM_DURATION);
        openAnim.setInterpolator(new AccelerateInterpolator());
        openAnim.setAnimationListener(this);
        // Made visible before starting, because a finished contract leaves the view GONE.
        viewToAnimate.setVisibility(View.VISIBLE);
        viewToAnimate.startAnimation(openAnim);
    }

    public void contract(IOfferDescAnimCallback callback, RelativeLayout view, int contractionDistance) {
        this.callback = callback;
        viewToAnimate = view;
        // Runs the other way, from the laid-out position to contractionDistance pixels down on Y.
        closeAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, contractionDistance);
        closeAnim.setDuration(DETAILS_TRANSLATE_ANIM_DURATION);
        closeAnim.setInterpolator(new AccelerateInterpolator());
        closeAnim.setAnimationListener(this);
        viewToAnimate.startAnimation(closeAnim);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // After expanding, the view and callback are released; the callback is used once before
        // being nulled.
        if (animation == openAnim) {
            openAnim = null;
            viewToAnimate = null;
            callback.viewDoneExpanding();
            callback = null;
        } else if (animation == closeAnim) {
            closeAnim = null;
            // Hiding and the callback happen only while a view is still held; an expand end or
            // destroy() in the meantime clears it and skips both.
            if (viewToAnimate != null) {
                viewToAnimate.setVisibility(View.GONE);
                callback.viewDoneContracting();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
