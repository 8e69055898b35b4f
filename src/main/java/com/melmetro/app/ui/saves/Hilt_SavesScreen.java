/*
 * Base class for SavesScreen that sets up Hilt injection. When the screen attaches, it wraps the
 * context in a component context and injects the screen once through SavesScreenComponent. The
 * component manager is created lazily under double-checked locking on componentLock, and
 * generatedComponent reads through it. getContext, the layout inflater and the default ViewModel
 * factory are all routed through Hilt's wrappers.
 */
package com.melmetro.app.ui.saves;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.saves.SavesScreen;

import androidx.annotation.MainThread;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SavesScreen extends AppScreen implements GeneratedComponentManagerHolder {
  /**
   * Declared volatile so the unlocked first check in componentManager sees a fully built manager.
   */
  public volatile dagger.hilt.android.internal.managers.FragmentComponentManager cachedComponentManager = null;
  public final Object componentLock = new Object();
  public boolean injected = false;
  public boolean isDefaultContext = false;
  public ContextWrapper componentContext = null;



  private void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(),
          this);
      // When this flag is true, getContext returns the wrapper even after super.getContext() has
      // become null.
      isDefaultContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final dagger.hilt.android.internal.managers.FragmentComponentManager componentManager() {
    if (cachedComponentManager == null) {
      synchronized (componentLock) {
        if (cachedComponentManager == null) {
          cachedComponentManager = createComponentManager();
        }
      }
    }
    return cachedComponentManager;
  }


  @Override
  public Context getContext() {
    // Returns null when super.getContext() is null and the flag is false. Otherwise it builds the
    // wrapper once and keeps returning it, since nothing here clears it.
    if (super.getContext() == null && !isDefaultContext) {
      return null;
    }
    ensureComponentContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  /**
   * Creates the component manager.
   */
  public dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
  }

  /**
   * Injects the screen once, when it is attached to an Activity or a Context.
   */
  public void injectIfNeeded() {
    if (!injected) {
      // The flag is set before inject runs, so a second onAttach call does not inject again.
      injected = true;
      ((SavesScreenComponent) generatedComponent()).inject((SavesScreen) UnsafeCasts.unsafeCast(this));
    }
  }

  @androidx.annotation.CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater so that views inflated by this screen get a context wrapped for its
    // component.
    return inflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @androidx.annotation.CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper componentContext = this.componentContext;
    // Fails if a component context already exists and belongs to a different activity. Attaching
    // again to the same activity passes.
    dagger.hilt.internal.Preconditions.checkState(
        componentContext == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentContext();
    injectIfNeeded();
  }
}
