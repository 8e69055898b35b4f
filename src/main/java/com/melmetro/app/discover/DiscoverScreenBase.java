/*
 * Adds Hilt injection to a HomeTabScreen that has no component manager of its own. The first
 * onAttach wraps the host context, then the component is read through this instance as a
 * GeneratedComponentManagerHolder and cast to DiscoverScreenInjector to inject it as a
 * DiscoverFragment. getContext and the cloned inflater reuse that wrapper.
 */
package com.melmetro.app.discover;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.melmetro.app.tabs.HomeTabScreen;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class DiscoverScreenBase extends HomeTabScreen {
    public ContextWrapper baseContext;
    public boolean contextReady;
    public boolean injected = false;

    @Override
    public Context getContext() {
        // Null before attach, and after detach unless the flag was set to true when the wrapper
        // was built.
        if (super.getContext() == null && !contextReady) {
            return null;
        } else {
            initBaseContext();
            return baseContext;
        }
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initBaseContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final void initBaseContext() {
        // Only the first call builds the wrapper and the flag.
        if (baseContext == null) {
            baseContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void inject() {
        if (!injected) {
            injected = true;
            // This instance must implement GeneratedComponentManagerHolder somewhere in its class
            // hierarchy, since this class does not, or the cast throws ClassCastException.
            DiscoverScreenInjector injector = (DiscoverScreenInjector)
                    ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent();
            DiscoverFragment uncheckedFragment = UnsafeCasts.unsafeCast(this);
            injector.inject(uncheckedFragment);
        }
    }

    @CallSuper
    @Override
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rejects re-attachment to a different activity with IllegalStateException.
        Preconditions.checkState(
                baseContext == null || FragmentComponentManager.findActivity(baseContext) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        initBaseContext();
        inject();
    }
}
