package com.melmetro.app.products.productsfactor;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.melmetro.app.compose.ComposeableAppScreen;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import g0.k0_2;

import rp.i_2;

/**
 * Base for the offer-details screen: builds the component manager lazily, wraps the context and
 * injects exactly once when the screen attaches.
 */
public abstract class OfferDetailsScreenComponentBase extends ComposeableAppScreen implements rp.d_2 {
  public volatile ip.g_2 componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public ContextWrapper contextWrapper;

  public boolean hasParentContext;

  /**
   * Built only on the first call, so later attaches reuse the same wrapper and parent-context
   * flag.
   */
  private void initContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = ip.g_2.b(super.getContext(), this);
      hasParentContext = dp.a_2.a(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Before attach and with no parent context there is nothing to wrap, so null is returned
    // rather than building a wrapper around null.
    if (super.getContext() == null && !hasParentContext) {
      return null;
    }
    initContextWrapper();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Object x0() {
    return T().x0();
  }

  @Override
  public final ip.g_2 T() {
    // Double-checked locking; the field is volatile so a thread that skips the lock still sees a
    // fully built manager.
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

  public void injectOnce() {
    // The flag is set before injecting, so the second onAttach overload, or a repeat attach, does
    // not inject again.
    if (!injected) {
      injected = true;
      ((OfferDetailsScreenComponent) x0())
          .injectOfferDetailsScreen((com.melmetro.app.products.productsfactor.OfferDetailsScreenV2) i_2.a(this));
    }
  }

  @g0.i_2
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContextWrapper();
    injectOnce();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views get the wrapped context instead of the raw one.
    return inflater.cloneInContext(ip.g_2.c(inflater, this));
  }

  @g0.i_2
  @Override
  @k0_2
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    // A second attach is allowed only for the same activity; a different one fails this check with
    // the given message.
    rp.f_2.d(wrapper == null || ip.g_2.d(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initContextWrapper();
    injectOnce();
  }
}
