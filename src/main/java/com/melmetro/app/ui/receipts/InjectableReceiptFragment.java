/*
 * Supplies Hilt dependency injection for a receipt scan fragment. On attach it wraps the host
 * context in a FragmentComponentManager context and then injects itself once through the component
 * returned by componentManager(). That manager is built lazily under componentLock. getContext and
 * onGetLayoutInflater hand out the wrapped context, so inflated views and context lookups reach
 * the same component. Both onAttach overloads call inject, and the injected flag stops a second
 * injection.
 */
package com.melmetro.app.ui.receipts;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.melmetro.app.receipts.ReceiptScanScreen;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class InjectableReceiptFragment extends ReceiptScanScreen
        implements GeneratedComponentManagerHolder {
  /**
   * Built once by ensureComponentContext and reused after that; it stays null until the first
   * attach.
   */
  public ContextWrapper componentContext;
  /**
   * When true, getContext returns the wrapper even while the base fragment context is null.
   */
  public boolean contextCheckDisabled;
  /**
   * Volatile so that the double-checked read in componentManager() sees a fully built manager.
   */
  public volatile FragmentComponentManager componentManager;
  public final Object componentLock = new Object();
  public boolean injected = false;
  private void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextCheckDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }
  @Override
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      // The second null check inside the lock stops two threads from each creating a manager.
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }
  @Override
  public Context getContext() {
    // Returns null while detached, matching the base fragment, unless the fix flag disables that
    // check.
    if (super.getContext() == null && !contextCheckDisabled) {
      return null;
    }
    ensureComponentContext();
    return componentContext;
  }
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(
        this, super.getDefaultViewModelProviderFactory());
  }
  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }
  public void inject() {
    // The flag is set before injecting, so a reentrant or second onAttach call skips injection.
    if (!injected) {
      injected = true;
      ((ReceiptScanBlinkScreenComponent) generatedComponent())
          .inject((ReceiptScanBlinkScreen) UnsafeCasts.unsafeCast(this));}
  }
  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    inject();
  }
  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater onto a component-aware context so views inflated here can be injected
    // too.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }
  @Override
  @CallSuper
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A non-null wrapper means an earlier attach happened; it must belong to the same activity or
    // checkState throws.
    ContextWrapper wrappedToCheck = componentContext;
    Preconditions.checkState(
        wrappedToCheck == null
            || FragmentComponentManager.findActivity(wrappedToCheck) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    ensureComponentContext();
    inject();
  }
}
