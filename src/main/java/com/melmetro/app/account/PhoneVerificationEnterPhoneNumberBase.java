/*
 * Hilt base for PhoneVerificationEnterPhoneNumberScreen: it creates its fragment component manager
 * on first demand and wraps the host context once. It injects the concrete screen on the first
 * attach callback. injectMembers reaches the component through generatedComponent and
 * componentManager, casts it to PhoneVerificationEnterPhoneNumberScreenComponent, and calls
 * inject. getContext, onGetLayoutInflater and the default ViewModel factory all expose that
 * component, so context lookups, inflated views and ViewModels resolve Hilt bindings.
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
 * {@link PhoneVerificationEnterPhoneNumberScreen} 的 Dagger Hilt 组件注入基类。
 */
public abstract class PhoneVerificationEnterPhoneNumberBase extends AppScreen implements GeneratedComponentManagerHolder {
  /**
   * Locked only while the manager is first created; together with the volatile field, this
   * double-checked null test yields a single manager across threads.
   */
  public final Object componentLock = new Object();

  public volatile FragmentComponentManager componentManager;

  /**
   * Flipped to true before inject runs, so a second attach callback skips injection.
   */
  public boolean injected = false;

  /**
   * Taken from the Hilt flag at wrapper creation; when true, getContext keeps returning the
   * wrapper after detachment.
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

  /** 创建新的组件管理器。 */
  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @androidx.annotation.CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // If a wrapper already exists, its activity must be the one now attaching, so re-attaching to
    // a new activity fails the check.
    Preconditions.checkState(
            wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments"
                    + " should not be retained.");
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

  /**
   * Public here, so other callers can trigger wrapper creation early; the null check makes repeat
   * calls do nothing.
   */
  public final void initComponentContext() {
    if (componentContext == null) {
      // Wraps the base context so lookups through it reach this fragment's component.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // A detached fragment returns null unless the fix flag is disabled, in which case it returns
    // the kept wrapper.
    if (super.getContext() == null && !disableGetContext) {
      return null;
    }
    initComponentContext();
    return componentContext;
  }

  public void injectMembers() {
    if (!injected) {
      injected = true;
      // The cast holds only when the manager's component implements
      // PhoneVerificationEnterPhoneNumberScreenComponent.
      PhoneVerificationEnterPhoneNumberScreenComponent screenComponent = (PhoneVerificationEnterPhoneNumberScreenComponent) generatedComponent();
      screenComponent.inject((PhoneVerificationEnterPhoneNumberScreen) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the superclass factory so ViewModels can be created by Hilt, with the superclass
    // factory passed along.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseInflater = super.onGetLayoutInflater(savedInstanceState);
    // The base inflater is cloned around a component-aware wrapper, so views inflated through it
    // can reach the component.
    return baseInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseInflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }
}
