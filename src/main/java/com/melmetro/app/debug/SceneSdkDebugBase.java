/*
 * Hooks a ComposeableAppScreen fragment into Hilt. On attach it wraps the host context once, then
 * gets the SceneSdkDebugInjector entry point from a fragment component built on first use and
 * injects itself as a SceneSdkDebugScreen. The same wrapper backs getContext and the cloned layout
 * inflater, and view models come from a Hilt factory layered over the default one.
 */
package com.melmetro.app.debug;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.melmetro.app.compose.ComposeableAppScreen;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class SceneSdkDebugBase extends ComposeableAppScreen implements GeneratedComponentManagerHolder {
    /**
     * Built at most once by componentManager(); volatile so the unlocked null check sees a fully
     * built manager.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public ContextWrapper baseContext;
    /**
     * Fixed by the first initBaseContext call; when true, getContext keeps returning the wrapper
     * after the superclass context goes null.
     */
    public boolean contextReady;
    public boolean injected = false;

    @Override
    public Context getContext() {
        // Before attach this returns null instead of wrapping a null context. After detach, a
        // false contextReady gives null and a true one gives the old wrapper.
        if (super.getContext() == null && !contextReady) {
            return null;
        } else {
            initBaseContext();
            return baseContext;
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super
                .getDefaultViewModelProviderFactory());
    }

    @Override
    public final FragmentComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                // Rechecked under the lock so two threads that both saw null still create only one
                // manager.
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public final void initBaseContext() {
        // Runs once; later calls keep the first wrapper and flag.
        if (baseContext == null) {
            baseContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void inject() {
        if (!injected) {
            // Set before injecting, so the second onAttach overload, which also calls inject, does
            // nothing.
            injected = true;
            SceneSdkDebugInjector injector = (SceneSdkDebugInjector) generatedComponent();
            SceneSdkDebugScreen uncheckedFragment = UnsafeCasts.unsafeCast(this);
            injector.inject(uncheckedFragment);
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

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @CallSuper
    @Override
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A first attach passes because baseContext is still null; re-attaching to another
        // activity throws IllegalStateException.
        Preconditions.checkState(
                baseContext == null || FragmentComponentManager.findActivity(baseContext) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        initBaseContext();
        inject();
    }
}
