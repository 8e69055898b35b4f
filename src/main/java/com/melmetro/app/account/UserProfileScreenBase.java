/*
 * Hilt base for UserProfileScreen. On the first attach callback it wraps the host context and
 * injects the concrete screen through UserProfileScreenInjector. The cast component comes from
 * generatedComponent, which delegates to a fragment component manager that componentManager
 * creates lazily under componentLock. getContext and onGetLayoutInflater expose component-aware
 * wrappers. getDefaultViewModelProviderFactory hands ViewModel creation to Hilt's fragment
 * factory, with the superclass factory passed along.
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
 * {@link UserProfileScreen} 的 Dagger Hilt 组件注入基类。
 */
public abstract class UserProfileScreenBase extends AppScreen implements GeneratedComponentManagerHolder {
  /**
   * Locked only while componentManager is first created; the volatile field makes the created
   * manager visible to threads that skip the lock.
   */
  public final Object componentLock = new Object();

  public volatile FragmentComponentManager componentManager;

  /**
   * Set before injection, so later attach callbacks leave already-injected members as they are.
   */
  public boolean injected = false;

  /**
   * Fixed when the wrapper is created; when true, getContext returns the wrapper even without a
   * host.
   */
  public boolean disableGetContext;

  public ContextWrapper componentContext;

  @MainThread
  @androidx.annotation.CallSuper
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = componentContext;
    // A wrapper made during an earlier attach must belong to this activity; a retained fragment
    // moved to another activity fails here.
    Preconditions.checkState(
            wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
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

  private void initComponentContext() {
    if (componentContext == null) {
      // The host context is read once for the wrapper; the flag below reads it again.
      Context baseContext = super.getContext();
      ContextWrapper newContext = FragmentComponentManager.createContextWrapper(baseContext, this);
      componentContext = newContext;
      boolean safe = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      disableGetContext = safe;
    }
  }

  @Override
  public Context getContext() {
    // Without a host and with the fix active, the fragment reports no context rather than a stale
    // wrapper.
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
    if (!injected) {
      injected = true;
      // The cast holds only when the manager's component implements UserProfileScreenInjector.
      UserProfileScreenInjector injector = (UserProfileScreenInjector) generatedComponent();
      injector.inject((UserProfileScreen) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseInflater = super.onGetLayoutInflater(savedInstanceState);
    // Wraps the base inflater itself, so views inflated through the clone can reach the fragment
    // component.
    Context wrappedContext = FragmentComponentManager.createContextWrapper(baseInflater, this);
    return baseInflater.cloneInContext(wrappedContext);
  }

  @Override
  public final Object generatedComponent() {
    // Calls componentManager, so the manager is created on first use even before any attach.
    FragmentComponentManager manager = componentManager();
    return manager.generatedComponent();
  }

  @Override
  public final FragmentComponentManager componentManager() {
    // The first null check skips the lock once the manager exists, and the second stops two racing
    // threads from each creating one.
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
}
