package com.melmetro.app.store;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.melmetro.app.screens.AppScreen;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import rp.f_2;

/**
 * Base screen that sets up the Hilt component context and injects StoreDetailsScreen members once
 * on attach.
 */
public abstract class HiltScreenBase extends AppScreen implements rp.d_2 {
  public ContextWrapper componentContext;

  public boolean contextInjected;

  public volatile ip.g_2 componentManager;

  public final Object componentLock = new Object();

  public boolean injected;

  public HiltScreenBase() {
    this.injected = false;
  }

  private void initComponentContext() {
    if (componentContext == null) {
      // Created only once; later calls keep the first wrapped context.
      componentContext = ip.g_2.b(super.getContext(), this);
      contextInjected = dp.a_2.a(super.getContext());
    }
  }

  @Override
  public final ip.g_2 T() {
    // Double-checked locking; the volatile field makes the finished manager visible to other
    // threads.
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

  public void injectIfNeeded() {
    // The flag is set before injecting, so a second attach never injects twice.
    if (!injected) {
      injected = true;
      ((StoreDetailsInjector) x0()).injectStoreDetails((StoreDetailsScreen) rp.i_2.a(this));
    }
  }

  @Override
  @g0.i_2 public void onAttach(Context context) {
    super.onAttach(context);
    initComponentContext();
    injectIfNeeded();
  }

  @Override
  @g0.i_2 @g0.k0_2 public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The check fails when attached again to a different activity, since the wrapped context would
    // still point at the old one.
    f_2.d((componentContext == null
            || ip.g_2.d(componentContext) == activity),
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    initComponentContext();
    injectIfNeeded();
  }

  @Override
  public Context getContext() {
    // Returns null before attach unless the context was already injected; otherwise the wrapped
    // context.
    if (super.getContext() == null && !contextInjected) {
      return null;
    } else {
      initComponentContext();
      return componentContext;
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflation uses the component-aware context, so injected views resolve their dependencies.
    return inflater.cloneInContext(ip.g_2.c(inflater, this));
  }

  @Override
  public final Object x0() {
    return T().x0();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
