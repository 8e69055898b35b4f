/*
 * Connects a ComposeableAppScreen fragment to Hilt. Attaching wraps the host context once, then
 * the fragment component, built on first demand, is cast to DebugDeviceInfoScreenInjector and
 * injects this instance as a DebugDeviceInfoScreen. getContext returns that wrapper and the cloned
 * layout inflater uses it, and view model lookup goes through Hilt's fragment factory over the
 * default one.
 */
package com.melmetro.app.deviceinfo;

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

public abstract class DebugDeviceInfoBase extends ComposeableAppScreen implements GeneratedComponentManagerHolder {
    /**
     * Guarded by componentLock when first created; volatile so readers outside the lock see it
     * complete.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public ContextWrapper baseContext;
    /**
     * Set together with the wrapper on the first initBaseContext call and never recomputed.
     */
    public boolean contextReady;
    public boolean injected = false;

    @Override
    public Context getContext() {
        // Null only while the superclass context is null and contextReady is false: before attach,
        // or after detach when the flag came out false.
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
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Overridable hook; componentManager calls it at most once per instance.
     */
    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public final void initBaseContext() {
        if (baseContext == null) {
            // Both values come from the superclass context, which is why getContext skips this
            // while that context and the flag are unset.
            baseContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void inject() {
        if (!injected) {
            // Set first, so whichever onAttach overload runs second skips injection.
            injected = true;
            DebugDeviceInfoScreenInjector injector = (DebugDeviceInfoScreenInjector) generatedComponent();
            DebugDeviceInfoScreen uncheckedFragment = UnsafeCasts.unsafeCast(this);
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
        // A new wrapper around the inflater is made on every call, unlike baseContext.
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
        // Checks that an earlier wrapper belongs to the same activity; a mismatch throws
        // IllegalStateException before any injection.
        Preconditions.checkState(
                baseContext == null || FragmentComponentManager.findActivity(baseContext) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        initBaseContext();
        inject();
    }
}
