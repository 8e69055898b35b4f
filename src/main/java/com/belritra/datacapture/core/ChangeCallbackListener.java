/*
 * A one-shot end listener for a dynamic animation. When the animation ends, it unregisters itself
 * from its owner and then runs the stored callback.
 */
package com.belritra.datacapture.core;

import androidx.dynamicanimation.animation.DynamicAnimation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import androidx.annotation.Nullable;

public final class ChangeCallbackListener implements DynamicAnimation.OnAnimationEndListener {

    public final DynamicAnimation<?> owner;
    public final Function0<Unit> callback;

    /**
     * owner must be the animation this listener is added to, or the removal in onAnimationEnd
     * misses it.
     */
    public ChangeCallbackListener(DynamicAnimation<?> owner, Function0<Unit> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onAnimationEnd(@Nullable DynamicAnimation animation, boolean flag, float value, float velocity) {
        // One-shot: detach before running the callback
        this.owner.removeEndListener(this);
        // Because removal has already happened, a callback that restarts the same animation does
        // not trigger this callback again.
        this.callback.invoke();
    }
}
