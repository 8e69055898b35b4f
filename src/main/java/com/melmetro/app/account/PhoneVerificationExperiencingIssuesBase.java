/*
 * Hilt base for PhoneVerificationExperiencingIssuesScreen. It holds one fragment component
 * manager, created lazily under a lock. It also holds one wrapped context, created on the first
 * attach or the first getContext call. Each attach callback checks the wrapper, creates it if
 * needed, and then injects the concrete screen once through
 * PhoneVerificationExperiencingIssuesScreenComponent. The wrapper is also what getContext returns
 * and what onGetLayoutInflater clones into, so inflation and context lookups can reach the
 * component.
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
 * Dagger Hilt 注入组件基类，为 PhoneVerificationExperiencingIssuesScreen 提供注入。
 */
public abstract class PhoneVerificationExperiencingIssuesBase extends AppScreen implements GeneratedComponentManagerHolder {
  /**
   * Used only for the first creation of componentManager; later calls see the non-null volatile
   * field and skip the lock.
   */
  public final Object componentLock = new Object();

  public volatile FragmentComponentManager componentManager;

  /**
   * Marked true before the inject call, so when both attach overloads run, only one injection
   * happens.
   */
  public boolean injected = false;

  /**
   * Saved from the Hilt flag when the wrapper is built; it decides whether a detached fragment
   * still hands out the wrapper.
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

    ContextWrapper wrappedContext = this.componentContext;
    // An existing wrapper must already point at this activity; attaching to another activity after
    // a wrapper exists fails the check.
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
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // Read in the same step as wrapper creation, so the flag stays fixed for the fragment's
      // lifetime.
      boolean shouldDisable = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      disableGetContext = shouldDisable;
    }
  }

  @Override
  public Context getContext() {
    boolean nullContext = super.getContext() == null;
    // With no host context and the fix active, null is returned and the wrapper is not created.
    if (nullContext && !disableGetContext) {
      return null;
    }
    initComponentContext();
    return componentContext;
  }

  public void injectMembers() {
    if (!injected) {
      injected = true;
      // The cast succeeds only if the manager's component implements
      // PhoneVerificationExperiencingIssuesScreenComponent.
      PhoneVerificationExperiencingIssuesScreenComponent screenComponent = (PhoneVerificationExperiencingIssuesScreenComponent) generatedComponent();
      screenComponent.inject((PhoneVerificationExperiencingIssuesScreen) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory baseFactory = super.getDefaultViewModelProviderFactory();
    // The superclass factory is passed into Hilt's fragment factory, which then handles ViewModel
    // creation for this screen.
    return DefaultViewModelFactories.getFragmentFactory(this, baseFactory);
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater base = super.onGetLayoutInflater(savedInstanceState);
    // This wrapper is built around the base inflater, not the fragment's stored componentContext.
    Context managerContext = FragmentComponentManager.createContextWrapper(base, this);
    return base.cloneInContext(managerContext);
  }

  @Override
  public final Object generatedComponent() {
    // Goes through componentManager, so the manager is created on first use even if no attach has
    // run yet.
    FragmentComponentManager manager = componentManager();
    return manager.generatedComponent();
  }
}
