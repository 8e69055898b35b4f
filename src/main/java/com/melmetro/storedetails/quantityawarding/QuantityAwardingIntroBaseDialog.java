/*
 * Gives a Compose-backed dialog fragment Hilt field injection. On attach it wraps the host context
 * in a component-aware wrapper, then injects the dialog once through
 * QuantityAwardingIntroDialogComponent. The component manager is built lazily under a lock and
 * backs generatedComponent(), which injectIfNeeded casts to that entry point. getContext(), the
 * layout inflater and the default ViewModel factory all go through Hilt, so views and ViewModels
 * see this fragment's component. Both onAttach overloads call initComponentContext before
 * injectIfNeeded.
 */
package com.melmetro.storedetails.quantityawarding;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.melmetro.compose.common.ComposeableDialogFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import androidx.annotation.MainThread;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.UnsafeCasts;

public abstract class QuantityAwardingIntroBaseDialog extends ComposeableDialogFragment implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  /**
   * Set before inject runs. Both onAttach overloads call injectIfNeeded, and this flag keeps
   * injection to one run per instance.
   */
  public boolean injected = false;

  /**
   * Volatile so a thread that sees a non-null manager also sees it fully constructed, which the
   * unlocked first check in componentManager() relies on.
   */
  public volatile FragmentComponentManager componentManager;

  /**
   * Guards only the first creation of componentManager, never reads.
   */
  public final Object componentManagerLock = new Object();

  /**
   * Hook that componentManager() calls at most once, inside the lock.
   */
  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final FragmentComponentManager componentManager() {
    // The first check skips the lock once the manager exists. The second check, made under the
    // lock, stops two threads from each creating one.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * Built once by initComponentContext and reused afterwards. onAttach(Activity) compares its
   * activity against a new attach.
   */
  public ContextWrapper componentContext;
  /**
   * Read from the base context when the wrapper is built. When true, getContext() still returns
   * the wrapper after the base context is gone.
   */
  public boolean disableGetContextFix;

  public final void initComponentContext() {
    // Only the first call builds the wrapper, so later calls keep the first base context.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  // Injects this dialog through its entry point the first time it is attached.
  public void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ((QuantityAwardingIntroDialogComponent) generatedComponent())
          .inject((QuantityAwardingIntroDialog) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public Context getContext() {
    // Without an attached context, return null unless the getContext fix is disabled.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initComponentContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's fragment factory wraps the default one, so ViewModels registered in Hilt's ViewModel
    // map are created with injection.
    return DefaultViewModelFactories.getFragmentFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  @androidx.annotation.CallSuper
  public void onAttach(Context context) {
    super.onAttach(context);
    initComponentContext();
    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater over the component wrapper so views inflated by this dialog get the
    // injecting context.
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  @androidx.annotation.CallSuper
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails if this fragment is attached again to a different activity than the one its cached
    // wrapper was built for.
    dagger.hilt.internal.Preconditions.checkState(
        componentContext == null
            || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");
    initComponentContext();
    injectIfNeeded();
  }
}
