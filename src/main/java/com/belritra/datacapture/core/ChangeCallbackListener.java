package com.belritra.datacapture.core;

import animation.Animation2;
import animation.Scheduler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import annotation.Nullable2;

/**
 * Runs the callback once, on the first change the owner reports, then stops listening.
 */
public final class ChangeCallbackListener implements Animation2.AnimationListener {

    public final Scheduler owner;
    public final Function0<Unit> callback;

    /**
     * The owner must be the scheduler this listener is registered with, or the removal has no
     * effect.
     */
    public ChangeCallbackListener(Scheduler owner, Function0<Unit> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onChanged(@Nullable2 Animation2<?> animation, boolean flag, float value, float velocity) {
        // One-shot: detach before running the callback
        this.owner.removeListener(this);
        this.callback.invoke();
    }
}
