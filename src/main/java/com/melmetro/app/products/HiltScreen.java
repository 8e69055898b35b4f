/*
 * Base for ScanScreen that ties a fragment to a Hilt fragment component. Attaching through either
 * onAttach overload wraps the host context once. It then injects the fragment once through
 * ScanScreenComponent, taken from a lazily built FragmentComponentManager. getContext and
 * onGetLayoutInflater hand out the wrapped context so views and lookups see the component, and the
 * ViewModel factory is wrapped the same way. Any subclass instance must be a ScanScreen, because
 * injection casts this to it.
 */
package com.melmetro.app.products;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.melmetro.app.screens.AppScreen;

import androidx.annotation.MainThread;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

public abstract class HiltScreen
      extends AppScreen
    implements GeneratedComponentManagerHolder {
  public ContextWrapper injectedContext;
  public boolean disableGetContextFix;
  /**
   * Written once under componentManagerLock; volatile so the unsynchronized first null check in
   * componentManager sees a fully built manager.
   */
  public volatile FragmentComponentManager componentManager;
  /**
   * Builds the wrapper and reads the fix flag only on the first call; later calls keep the first
   * wrapper even if the host context changes.
   */
  private void initContext() {
    if (injectedContext == null) {
        injectedContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }
  public final Object componentManagerLock = new Object();

  @Override
  public final FragmentComponentManager componentManager() {
      if (componentManager == null) {
          synchronized (componentManagerLock) {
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
  // Without an attached host context, null is returned unless the context fix is disabled.
  @Override
  public Context getContext() {
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initContext();
    return injectedContext;
  }
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(
        this, super.getDefaultViewModelProviderFactory());
  }
  /**
   * Guards injectIfNeededIn, because both onAttach overloads call it and the fragment must be
   * injected only once.
   */
  public boolean injected = false;
  public void injectIfNeededIn() {
    if (!injected) {
        injected = true;
        ((ScanScreenComponent) generatedComponent()).inject((ScanScreen) UnsafeCasts.unsafeCast(this));
    }
  }
  @Override
  @androidx.annotation.CallSuper
  public void onAttach(Context context) {
    // super runs first so super.getContext() is set before initContext wraps it.
    super.onAttach(context);
    initContext();
    injectIfNeededIn();
  }
  /**
   * Returns an inflater bound to the wrapped context of this screen.
   */
  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }
  @MainThread
  @Override
  @androidx.annotation.CallSuper
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails when a wrapper already exists for a different activity, that is, when the same
    // instance is reattached elsewhere.
    Preconditions.checkState(
          injectedContext == null || FragmentComponentManager.findActivity(injectedContext) == activity,
          "onAttach called multiple times with different Context! Hilt Fragments should not be"
              + " retained.");
    initContext();
    injectIfNeededIn();
  }
}
