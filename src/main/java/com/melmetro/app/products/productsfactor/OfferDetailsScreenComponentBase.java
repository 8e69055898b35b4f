/*
 * Connects a ComposeableAppScreen to a Hilt fragment component. On attach it wraps the host
 * Context, then injects the screen once through the OfferDetailsScreenComponent entry point. The
 * component manager is created lazily, using double-checked locking on componentLock. getContext
 * and the layout inflater both return wrapped contexts, so lookups from this screen's views
 * resolve through the component. Both onAttach overloads run initContextWrapper before injectOnce.
 */
package com.melmetro.app.products.productsfactor;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.melmetro.app.compose.ComposeableAppScreen;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import androidx.annotation.MainThread;

import dagger.hilt.internal.UnsafeCasts;

public abstract class OfferDetailsScreenComponentBase extends ComposeableAppScreen implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  /**
   * volatile so the unlocked first null check in componentManager() sees a fully built manager
   * that another thread published.
   */
  public volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;

  public final Object componentLock = new Object();

  /**
   * Set before the injection call, so when both onAttach overloads run for one attach, only the
   * first one injects.
   */
  public boolean injected = false;

  public ContextWrapper contextWrapper;

  /**
   * Result of the Hilt flag check; when true, getContext keeps returning the wrapper even after
   * the fragment's own context is null.
   */
  public boolean hasParentContext;

  private void initContextWrapper() {
    if (contextWrapper == null) {
      // Built only on the first call and never replaced, which is why onAttach(Activity) checks
      // that the activity has not changed.
      contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hasParentContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // While detached this returns null unless the flag set hasParentContext; otherwise it lazily
    // creates and returns the wrapper.
    if (super.getContext() == null && !hasParentContext) {
      return null;
    }
    initContextWrapper();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Lets Hilt view models for this screen be built from the component, passing the default
    // factory along for other view models.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final dagger.hilt.android.internal.managers.FragmentComponentManager componentManager() {
    // The first check avoids taking the lock once the manager exists; the second check stops two
    // threads that both saw null from creating two managers.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
  }

  public void injectOnce() {
    if (!injected) {
      // The flag is set before injection runs, so if injection throws it is not attempted again on
      // a later attach.
      injected = true;
      ((OfferDetailsScreenComponent) generatedComponent())
          .injectOfferDetailsScreen((com.melmetro.app.products.productsfactor.OfferDetailsScreenV2) UnsafeCasts.unsafeCast(this));
    }
  }

  @androidx.annotation.CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContextWrapper();
    injectOnce();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater with a wrapped context so views inflated through it can reach the
    // fragment component.
    return inflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @androidx.annotation.CallSuper
  @Override
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    // The first attach passes because the wrapper is still null; a later attach to a different
    // activity fails, since the stored wrapper would still point at the old one.
    dagger.hilt.internal.Preconditions.checkState(wrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initContextWrapper();
    injectOnce();
  }
}
