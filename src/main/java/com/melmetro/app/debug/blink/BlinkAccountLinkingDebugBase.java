/*
 * Attaches a ComposeableAppScreen fragment to Hilt. The first onAttach wraps the host context,
 * then the fragment component, created on first use, is cast to BlinkAccountLinkingDebugInjector
 * and injects this instance as a BlinkAccountLinkingDebugScreen. getContext and the cloned layout
 * inflater share that wrapper, and view models are resolved by a Hilt factory that falls back to
 * the superclass default.
 */
package com.melmetro.app.debug.blink;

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

public abstract class BlinkAccountLinkingDebugBase extends ComposeableAppScreen implements GeneratedComponentManagerHolder {
    /**
     * Created under componentLock on first use; volatile makes the lock-free null check see a
     * complete manager.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public ContextWrapper baseContext;
    /**
     * Decided once, when the wrapper is built; when true, getContext returns the wrapper even
     * after detach.
     */
    public boolean contextReady;
    public boolean injected = false;

    @Override
    public Context getContext() {
        // Example: before attach both are unset, so null is returned and initBaseContext is never
        // reached with a null context.
        if (super.getContext() == null && !contextReady) {
            return null;
        } else {
            initBaseContext();
            return baseContext;
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt view models are built through the fragment component; others go to the superclass
        // factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super
                .getDefaultViewModelProviderFactory());
    }

    @Override
    public final FragmentComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                // The second check under the lock keeps two racing callers from building two
                // managers.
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
        if (baseContext == null) {
            baseContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void inject() {
        if (!injected) {
            // Marked first so that repeated onAttach calls inject only once.
            injected = true;
            // The fragment component must implement this interface, or the cast throws
            // ClassCastException.
            BlinkAccountLinkingDebugInjector injector = (BlinkAccountLinkingDebugInjector) generatedComponent();
            BlinkAccountLinkingDebugScreen uncheckedFragment = UnsafeCasts.unsafeCast(this);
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
        // Throws IllegalStateException if an instance that already has a wrapper is re-attached to
        // a different activity than the one the wrapper came from.
        Preconditions.checkState(
                baseContext == null || FragmentComponentManager.findActivity(baseContext) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        initBaseContext();
        inject();
    }
}
