package com.melmetro.app.account;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.melmetro.app.screens.AppScreen;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import g0.k0_2;

import ip.g_2;

import rp.d_2;
import rp.f_2;

/**
 * {@link PhoneVerificationEnterPhoneNumberScreen} 的 Dagger Hilt 组件注入基类。
 */
public abstract class PhoneVerificationEnterPhoneNumberBase extends AppScreen implements d_2 {
  public final Object componentLock = new Object();

  public volatile g_2 componentManager;

  public boolean injected = false;

  public boolean disableGetContext;

  public ContextWrapper componentContext;

  /**
   * 提供组件管理器实例，首次调用时在锁内延迟创建。
   */
  @Override
  public final g_2 T() {
    // Double-checked creation. The volatile field makes the published manager visible without
    // locking.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /** 创建新的组件管理器。 */
  public g_2 createComponentManager() {
    return new g_2(this);
  }

  @g0.i_2
  @k0_2
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // Re-attaching to a different activity is rejected. These screens must not be retained across
    // activities.
    f_2.d(
            wrapper == null || g_2.d(wrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments"
                    + " should not be retained.");
    initComponentContext();
    injectMembers();
  }

  @g0.i_2
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initComponentContext();
    injectMembers();
  }

  /**
   * The wrapper and the flag are set only the first time. Later calls do nothing.
   */
  public final void initComponentContext() {
    if (componentContext == null) {
      componentContext = g_2.b(super.getContext(), this);
      disableGetContext = dp.a_2.a(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Returns null while detached, unless the flag recorded on the first wrap allows the wrapper.
    if (super.getContext() == null && !disableGetContext) {
      return null;
    }
    initComponentContext();
    return componentContext;
  }

  /**
   * Injects at most once. The flag is set first, so a re-entrant attach skips the injection.
   */
  public void injectMembers() {
    if (!injected) {
      injected = true;
      PhoneVerificationEnterPhoneNumberScreenComponent screenComponent = (PhoneVerificationEnterPhoneNumberScreenComponent) x0();
      screenComponent.inject((PhoneVerificationEnterPhoneNumberScreen) rp.i_2.a(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseInflater = super.onGetLayoutInflater(savedInstanceState);
    // Layouts inflate through the component-aware context.
    return baseInflater.cloneInContext(g_2.c(baseInflater, this));
  }

  @Override
  public final Object x0() {
    return T().x0();
  }
}
