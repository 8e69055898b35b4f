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
 * {@link UserProfileScreen} 的 Dagger Hilt 组件注入基类。
 */
public abstract class UserProfileScreenBase extends AppScreen implements d_2 {
  public final Object componentLock = new Object();

  public volatile g_2 componentManager;

  public boolean injected = false;

  public boolean disableGetContext;

  public ContextWrapper componentContext;

  @k0_2
  @g0.i_2
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = componentContext;
    // Re-attaching is allowed only for the activity the wrapper was created for.
    f_2.d(
            wrappedContext == null || g_2.d(wrappedContext) == activity,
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
   * Wraps once. The flag is read from the same base context at that moment.
   */
  private void initComponentContext() {
    if (componentContext == null) {
      Context baseContext = super.getContext();
      ContextWrapper newContext = g_2.b(baseContext, this);
      componentContext = newContext;
      boolean safe = dp.a_2.a(super.getContext());
      disableGetContext = safe;
    }
  }

  @Override
  public Context getContext() {
    // Returns null before attach, unless the recorded flag permits the wrapper.
    if (super.getContext() == null && !disableGetContext) {
      return null;
    }

    initComponentContext();
    return componentContext;
  }

  /**
   * 首次调用时将当前屏幕注入生成的组件。
   */
  public void injectMembers() {
    // The flag is set first, so a second attach never injects again.
    if (!injected) {
      injected = true;
      UserProfileScreenInjector injector = (UserProfileScreenInjector) x0();
      injector.inject((UserProfileScreen) rp.i_2.a(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseInflater = super.onGetLayoutInflater(savedInstanceState);
    Context wrappedContext = g_2.c(baseInflater, this);
    return baseInflater.cloneInContext(wrappedContext);
  }

  @Override
  public final Object x0() {
    g_2 manager = T();
    return manager.x0();
  }

  @Override
  public final g_2 T() {
    // Double-checked lazy creation guarded by componentLock. The field is volatile so the result
    // is visible to other threads.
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
}
