/*
 * Slides one RelativeLayout along the y axis and reports the end of each slide to a callback.
 * slideOut moves the view from its place by distance pixels and then hides it, while slideIn makes
 * it visible and moves it from distance back to its place; both take 800 ms with an accelerating
 * curve. The controller listens to its own animations and keeps only the latest view, callback and
 * animation of each kind, so a new slide replaces them. cancelAnimations clears the view's
 * animation, then detaches the listeners and drops every reference.
 */
package storycard;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class SlideAnimationController implements Animation.AnimationListener {
    public interface Callback {
        public void onSlideOutEnd();
        public void onSlideInEnd();
    };
    public static final int ANIMATION_DURATION_MS = 800;
    public Callback callback;
    public RelativeLayout animatedView;
    public TranslateAnimation slideInAnimation;
    public TranslateAnimation slideOutAnimation;

    public void cancelAnimations() {
        if (animatedView != null) {
            animatedView.clearAnimation();
            animatedView = null;
        }
        if (slideInAnimation != null) {
            slideInAnimation.setAnimationListener(null);
            slideInAnimation = null;
        }
        if (slideOutAnimation != null) {
            slideOutAnimation.setAnimationListener(null);
            slideOutAnimation = null;
        }
    }

    public void slideOut(Callback callback, RelativeLayout viewToMove, int distance) {
        this.callback = callback;
        this.animatedView = viewToMove;
        // The x start and end are both 0 relative to the view, so there is no horizontal motion; y
        // runs from 0 to distance pixels.
        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                0, Animation.ABSOLUTE,
                0, Animation.ABSOLUTE,
                distance);
        slideOutAnimation.setDuration(ANIMATION_DURATION_MS);
        slideOutAnimation.setInterpolator(new AccelerateInterpolator());
        slideOutAnimation.setAnimationListener(this);
        animatedView.startAnimation(slideOutAnimation);
    }

    public void slideIn(Callback callback, RelativeLayout viewToMove, int distance) {
        this.callback = callback;
        this.animatedView = viewToMove;
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                0, Animation.ABSOLUTE,
                distance, Animation.ABSOLUTE,
                0);
        slideInAnimation.setDuration(ANIMATION_DURATION_MS);
        slideInAnimation.setInterpolator(new AccelerateInterpolator());
        slideInAnimation.setAnimationListener(this);
        // Made visible first because a finished slideOut leaves the view GONE.
        animatedView.setVisibility(View.VISIBLE);
        animatedView.startAnimation(slideInAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Identity comparison tells which animation ended; one replaced by a newer slide of the
        // same kind matches neither field and is ignored.
        if (animation == slideInAnimation) {
            slideInAnimation = null;
            animatedView = null;
            callback.onSlideInEnd();
            callback = null;
        } else if (animation == slideOutAnimation) {
            slideOutAnimation = null;
            // animatedView is null after cancelAnimations or a finished slide-in, and then nothing
            // is hidden or reported; unlike slide-in, the view and callback stay set afterwards.
            if (animatedView != null) {
                animatedView.setVisibility(View.GONE);
                callback.onSlideOutEnd();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
