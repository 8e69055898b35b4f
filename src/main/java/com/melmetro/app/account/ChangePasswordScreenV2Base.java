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
 * ChangePasswordScreenV2 的 Dagger Hilt 组件注入基类。提供组件管理器和上下文初始化。
 */
public abstract class ChangePasswordScreenV2Base extends AppScreen implements d_2 {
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
    // Double-checked locking. componentManager is volatile, so a fully built manager is visible to
    // other threads without taking the lock.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * 创建新的组件管理器。
   */
  public g_2 createComponentManager() {
    return new g_2(this);
  }

  @g0.i_2
  @k0_2
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    ContextWrapper wrappedContext = componentContext;
    // The screen may only be re-attached to the same activity. A retained screen moving to a new
    // activity fails here.
    f_2.d(wrappedContext == null || g_2.d(wrappedContext) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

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
   * The context is wrapped only once. Re-attaching keeps the first wrapper.
   */
  private void initComponentContext() {
    if (componentContext == null) {
      componentContext = g_2.b(super.getContext(), this);
      disableGetContext = dp.a_2.a(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Before attach, this returns null, the same as the base class, unless the recorded flag says
    // otherwise.
    if (super.getContext() == null && !disableGetContext) {
      return null;
    }
    initComponentContext();
    return componentContext;
  }

  /**
   * Guarded so that attaching twice does not inject twice. The flag is set before inject.
   */
  public void injectMembers() {
    if (!injected) {
      injected = true;
      ChangePasswordScreenV2Component component = (ChangePasswordScreenV2Component) x0();
      component.inject((ChangePasswordScreenV2) rp.i_2.a(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseInflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views get the component-aware context.
    return baseInflater.cloneInContext(g_2.c(baseInflater, this));
  }

  @Override
  public final Object x0() {
    return T().x0();
  }
}
