/*
 * Hilt base for ChangePasswordScreenV2 that lazily owns a fragment component manager, wraps the
 * fragment's context, and injects the concrete screen on first attach. Both attach callbacks run
 * initComponentContext and then injectMembers. injectMembers reaches the component through
 * generatedComponent and componentManager and casts it to ChangePasswordScreenV2Component.
 * getContext and onGetLayoutInflater hand out the wrapped context, so lookups and inflated views
 * see the component. getDefaultViewModelProviderFactory routes ViewModel creation through Hilt's
 * fragment factory.
 */
package com.melmetro.app.account;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.melmetro.app.screens.AppScreen;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import androidx.annotation.MainThread;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

/**
 * ChangePasswordScreenV2 的 Dagger Hilt 组件注入基类。提供组件管理器和上下文初始化。
 */
public abstract class ChangePasswordScreenV2Base extends AppScreen implements GeneratedComponentManagerHolder {
  /**
   * Held only during the first creation of the manager; because the field is volatile, the
   * unlocked null check sees a manager that another thread has already published.
   */
  public final Object componentLock = new Object();

  public volatile FragmentComponentManager componentManager;

  /**
   * Set before inject is called, so when both attach overloads run, the screen is injected only
   * once.
   */
  public boolean injected = false;

  /**
   * Read from the Hilt flag when the wrapper is created; when true, getContext returns the wrapper
   * even after the host context is gone.
   */
  public boolean disableGetContext;

  public ContextWrapper componentContext;

  /**
   * 提供组件管理器实例，首次调用时在锁内延迟创建。
   */
  @Override
  public final FragmentComponentManager componentManager() {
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
  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @androidx.annotation.CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    ContextWrapper wrappedContext = componentContext;
    // A wrapper left over from an earlier attach must belong to this same activity; attaching to a
    // different activity fails the check.
    Preconditions.checkState(wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    initComponentContext();
    injectMembers();
  }

  @androidx.annotation.CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initComponentContext();
    injectMembers();
  }

  private void initComponentContext() {
    if (componentContext == null) {
      // Created once and reused on later attaches; the activity check above compares against this
      // wrapper.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // While the fix is active, a fragment without a host reports no context instead of a stale
    // wrapper.
    if (super.getContext() == null && !disableGetContext) {
      return null;
    }
    initComponentContext();
    return componentContext;
  }

  public void injectMembers() {
    if (!injected) {
      injected = true;
      // This cast succeeds only if the manager's component implements
      // ChangePasswordScreenV2Component.
      ChangePasswordScreenV2Component component = (ChangePasswordScreenV2Component) generatedComponent();
      component.inject((ChangePasswordScreenV2) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseInflater = super.onGetLayoutInflater(savedInstanceState);
    // The cloned inflater wraps the base inflater, so inflated views can reach the fragment
    // component.
    return baseInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseInflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }
}
