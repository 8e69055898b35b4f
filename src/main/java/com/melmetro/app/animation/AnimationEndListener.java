package com.melmetro.app.animation;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * An animation listener that only reacts to the end of the animation, and only while the animated
 * view it was made for still exists (the view is held weakly).
 */
public class AnimationEndListener implements Animation.AnimationListener {
    private final WeakReference<View> viewRef;

    public AnimationEndListener(View view) {
        viewRef = new WeakReference<>(view);
    }

    /** Called at the end of the animation while the view still exists; does nothing unless overridden. */
    public void onAnimationEnded(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (viewRef.get() != null) {
            onAnimationEnded(animation);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
