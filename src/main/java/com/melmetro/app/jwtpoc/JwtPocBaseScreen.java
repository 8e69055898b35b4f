/*
 * Gives a Compose-based app screen fragment its Hilt dependency injection. On attach it wraps the
 * host context in a component-aware ContextWrapper and lazily builds one FragmentComponentManager.
 * It then uses that component to inject the JwtDebugScreen members at most once. Layout inflation
 * and the default view model factory go through the same component, so inflated views and Hilt
 * view models are resolved from it. ensureContext must have run before getContext can hand out the
 * wrapper.
 */
package com.melmetro.app.jwtpoc;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import androidx.annotation.MainThread;

import com.melmetro.app.compose.ComposeableAppScreen;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

/**
 * Injection base for {@link JwtDebugScreen}: provides the component context, the component
 * manager and member injection when the screen is attached.
 */
public abstract class JwtPocBaseScreen extends ComposeableAppScreen implements GeneratedComponentManagerHolder {

  /**
   * Null until the first ensureContext call; nothing here resets it, so the first wrapper is kept
   * across detach and reattach.
   */
  public ContextWrapper componentContext;
  public boolean isActivityContext;

  public volatile FragmentComponentManager componentManagerInstance;
  public final Object componentLocks = new Object();

  public boolean injected = false;

  /**
   * Only the first call builds the wrapper and reads the context-fix flag; every later call keeps
   * them, which is why the Activity overload rejects a different activity.
   */
  public final void ensureContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      isActivityContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  @androidx.annotation.CallSuper
  public void onAttach(Context context) {
    // In AndroidX, Fragment.onAttach(Context) also calls the deprecated onAttach(Activity) when
    // the host is an activity, so both overrides can run for one attach; ensureContext and
    // injectIfNeeded make the second pass a no-op.
    super.onAttach(context);
    ensureContext();
    injectIfNeeded();
  }

  /**
   * Deprecated attach path; rejects attaching the same fragment to a different activity.
   */
  @SuppressWarnings("deprecation")
  @MainThread
  @Override
  @androidx.annotation.CallSuper
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws IllegalStateException when a wrapper already exists for another activity, because the
    // kept wrapper would still point at the old one.
    Preconditions.checkState(
        componentContext == null
            || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not"
            + " be retained.");
    ensureContext();
    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated for this fragment get a context that wraps the inflater's context, so they
    // can reach the fragment component.
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public Context getContext() {
    // While detached this returns null, unless the Hilt fragment getContext fix is disabled; then
    // the stored wrapper is returned even after detach.
    if (super.getContext() == null && !isActivityContext) {
      return null;
    }
    ensureContext();
    return componentContext;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final FragmentComponentManager componentManager() {
    // Double-checked locking: the volatile field plus the lock make concurrent first callers share
    // a single manager.
    if (componentManagerInstance == null) {
      synchronized (componentLocks) {
        if (componentManagerInstance == null) {
          componentManagerInstance = createComponentManager();
        }
      }
    }
    return componentManagerInstance;
  }

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  public void injectIfNeeded() {
    // The flag is set before inject runs and is never cleared, so re-entrant calls and later
    // reattaches do not inject again.
    if (!injected) {
      injected = true;
      JwtDebugScreenInjector injector = (JwtDebugScreenInjector) this.generatedComponent();
      JwtDebugScreen unsafeFragment = UnsafeCasts.unsafeCast(this);
      injector.inject(unsafeFragment);
    }
  }
}
