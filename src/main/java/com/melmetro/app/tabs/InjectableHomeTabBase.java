/*
 * Hilt fragment base for HomeTabScreen that also owns the fragment's component manager.
 * componentManager() creates the manager lazily with double-checked locking. generatedComponent()
 * reads the component through it, and inject() uses that component once to fill the screen. The
 * attach callbacks build the wrapped context and then inject. getContext, onGetLayoutInflater and
 * the default view-model factory return component-aware versions of the platform objects.
 */
package com.melmetro.app.tabs;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import androidx.annotation.MainThread;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;


import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

/**
 * Injection base for {@code HomeTabScreen}: owns the lazily created component manager,
 * wraps the fragment context with it and injects the screen once when it is attached.
 */
public abstract class InjectableHomeTabBase extends BaseTabScreen implements GeneratedComponentManagerHolder {
  public ContextWrapper componentContext;

  public boolean contextInjected;

  /**
   * Guards only the creation of componentManager; reads after creation take no lock.
   */
  public final Object componentLock = new Object();

  /**
   * Volatile so the unlocked first read in componentManager sees a fully built manager.
   */
  public volatile FragmentComponentManager componentManager;

  /**
   * Keeps injection to a single run even though both onAttach overloads call inject.
   */
  public boolean injected = false;

  @Override
  public Context getContext() {
    if (super.getContext() == null && !contextInjected) {
      return null;
    }
    ensureComponentContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's fragment factory wraps the superclass's default factory, so view models can receive
    // dependencies from this component.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @androidx.annotation.CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  /**
   * Builds the wrapper only on first use; later calls keep that first wrapper.
   */
  private void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        // This second null check inside the lock stops two threads that both saw null from each
        // creating a manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the component manager backing this fragment.
   */
  public FragmentComponentManager createComponentManager() {
    // Public and non-final, so a subclass can supply its own manager. componentManager() calls it
    // at most once per fragment.
    return new FragmentComponentManager(this);
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((HomeTabComponent) generatedComponent()).inject(((HomeTabScreen) UnsafeCasts.unsafeCast(this)));
    }
  }

  @Override
  public final Object generatedComponent() {
    // Going through componentManager() creates the manager on first demand, so inject works even
    // if nothing asked for the manager earlier.
    return componentManager().generatedComponent();
  }

  @androidx.annotation.CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A second attach to a different activity fails here; a first attach passes because no wrapper
    // exists yet.
    Preconditions.checkState(
        componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments "
        + "should not be retained.");
    ensureComponentContext();
    inject();
  }
}
