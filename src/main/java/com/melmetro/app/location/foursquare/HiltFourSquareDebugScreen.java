package com.melmetro.app.location.foursquare;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.melmetro.app.compose.ComposeableAppScreen;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import g0.k0_2;

public abstract class HiltFourSquareDebugScreen extends ComposeableAppScreen implements rp.d_2 {
  public ContextWrapper componentContext;

  public boolean contextInjected;

  public volatile ip.g_2 componentManager;

  public final Object componentLock = new Object();

  public boolean injectionDone = false;

  @Override
  public Context getContext() {
    // Before attach there is no base context to wrap, so null is returned instead of building a
    // wrapper around null.
    if (super.getContext() == null && !contextInjected) {
      return null;
    }
    this.ensureContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Routes view model creation through Hilt so view models get injected dependencies, with the
    // default factory kept as fallback.
    return DefaultViewModelFactories.getFragmentFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final ip.g_2 T() {
    // Lazily created with double-checked locking
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ip.g_2 createComponentManager() {
    return new ip.g_2(this);
  }

  public final void ensureContext() {
    // Built once; later calls keep the first wrapper even if the base context changes.
    if (componentContext == null) {
      componentContext = ip.g_2.b(super.getContext(), this);
      contextInjected = dp.a_2.a(super.getContext());
    }
  }

  public void injectIfNeeded() {
    // The flag is set before injecting so that a second onAttach call does not inject twice.
    if (!injectionDone) {
      injectionDone = true;
      ((FourSquareDebugComponent) x0()).injectScreen(((FourSquareDebugScreen) rp.i_2.a(this)));
    }
  }

  @Override
  @g0.i_2
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureContext();
    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater parentInflater = super.onGetLayoutInflater(savedInstanceState);
    // The inflater is rebuilt on the component context so inflated views can reach the screen's
    // injected graph.
    return parentInflater.cloneInContext(ip.g_2.c(parentInflater, this));
  }

  @Override
  public final Object x0() {
    return T().x0();
  }

  @Override
  @g0.i_2
  @k0_2
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // A retained screen reattached to a new activity would keep the old wrapper, so this check
    // fails fast unless the context is unchanged.
    rp.f_2.d(wrapper == null || ip.g_2.d(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    this.ensureContext();
    injectIfNeeded();
  }
}
