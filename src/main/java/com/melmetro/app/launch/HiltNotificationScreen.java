/*
 * Gives the notification screen, a composable app screen, a Hilt fragment component and injects it
 * once on attach. The host context is wrapped once by FragmentComponentManager and served from
 * getContext. Inflaters and the default view model factory are routed through Hilt as well. The
 * lazily built component manager is cast to MoburstNotificationScreenComponent to inject the
 * concrete MoburstNotificationScreen.
 */
package com.melmetro.app.launch;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.melmetro.app.compose.ComposeableAppScreen;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

/**
 * Base for {@link MoburstNotificationScreen} that sets up Hilt dependency injection.
 */
public abstract class HiltNotificationScreen extends ComposeableAppScreen implements GeneratedComponentManagerHolder {

 /**
  * Hilt-aware wrapper around the host context, created on first attach and kept for the fragment's
  * life.
  */
 public ContextWrapper componentContext;
 /**
  * Stays false until initComponentContext runs; it then holds the FragmentGetContextFix flag,
  * which decides whether getContext may still answer after detach.
  */
 public boolean canInject;

 /**
  * Volatile so a manager published under componentLock is seen by threads that read it without the
  * lock.
  */
 public volatile FragmentComponentManager componentManager;

 public final Object componentLock = new Object();

 public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

 @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

 @Override
    public final FragmentComponentManager componentManager() {
        // The outer check avoids locking after creation, and the inner check keeps a racing thread
        // from replacing the first manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

 @Override
    public Context getContext() {
        // An unattached fragment with the flag still false returns null rather than building a
        // wrapper around a missing context.
        if (super.getContext() == null && !canInject) {
            return null;
        }
        initComponentContext();
        return componentContext;
    }

 @Override
    @CallSuper
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final ContextWrapper wrappedContext = componentContext;
        // A retained fragment reattached to another activity would keep a wrapper bound to the
        // first one, so that case throws.
        Preconditions.checkState(wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentContext();
        // The injected flag guards against the second onAttach overload injecting again.
        injectNotificationScreen();
    }

 @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        initComponentContext();
        injectNotificationScreen();
    }

 /**
  * Public here, but it behaves the same: it wraps only once and records the flag at that moment.
  */
 public final void initComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            canInject = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());

        }
    }

 @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater result = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is cloned around a component wrapper so that views it inflates can resolve
        // Hilt dependencies.
        return result.cloneInContext(FragmentComponentManager.createContextWrapper(result, this));
    }

   @Override
    public androidx.lifecycle.ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Uses Hilt's factory for Hilt view models and falls back to the superclass factory for
        // all others.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

 public void injectNotificationScreen() {
        if (!injected) {
            injected = true;
            ((MoburstNotificationScreenComponent) generatedComponent()).inject((MoburstNotificationScreen) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

 public boolean injected = false;
}
