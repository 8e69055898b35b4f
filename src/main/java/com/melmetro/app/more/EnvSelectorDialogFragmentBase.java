/*
 * Connects a dialog fragment to Hilt. Attaching creates a context wrapper bound to this fragment.
 * It then runs a one-time member injection of EnvSelectorDialogFragment through the component of a
 * lazily created FragmentComponentManager. getContext, inflation and the default ViewModel factory
 * all route through that wrapper or component. The concrete class must be
 * EnvSelectorDialogFragment, since injectIfNeeded casts this to it.
 */
package com.melmetro.app.more;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.melmetro.compose.common.ComposeableDialogFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class EnvSelectorDialogFragmentBase extends ComposeableDialogFragment implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  public ContextWrapper componentContext;

  /**
   * While true, getContext returns the wrapper even after detach; the value comes from a Hilt flag
   * checked once when the wrapper is built.
   */
  public boolean isGeneratedContext;

  /**
   * Volatile, so the double-checked locking below never exposes a partly constructed manager to
   * another thread.
   */
  public volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  @Override
  public final dagger.hilt.android.internal.managers.FragmentComponentManager componentManager() {
    if (componentManager == null) {
      // Second null check inside the lock stops two threads that both saw null from each creating
      // a manager.
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
  }

  public final void ensureComponentContext() {
    if (componentContext == null) {
      // Built only on the first call; later attaches reuse this wrapper, which is why
      // onAttach(Activity) checks that the activity matches.
      componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      isGeneratedContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public void injectIfNeeded() {
    if (!injected) {
      // Flag flips before injection, so repeated attaches or both onAttach overloads run the
      // injector a single time.
      injected = true;
      ((EnvSelectorDialogFragmentInjector) generatedComponent()).injectEnvSelectorDialogFragment((EnvSelectorDialogFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public Context getContext() {
    // With no host context and the flag false, this returns null, matching a plain fragment that
    // is not attached.
    if (super.getContext() == null && !this.isGeneratedContext) {
      return null;
    }
    ensureComponentContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory builds key-set ViewModels and hands any other class to the default factory
    // passed in.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @androidx.annotation.CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflation uses a wrapper around the inflater tied to this fragment, letting inflated views
    // resolve the fragment's component.
    return inflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @androidx.annotation.CallSuper
  @androidx.annotation.MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper componentContext = this.componentContext;
    // An existing wrapper from a different activity makes this throw IllegalStateException; a
    // first attach, with a null wrapper, always passes.
    dagger.hilt.internal.Preconditions.checkState(componentContext == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentContext();
    injectIfNeeded();
  }
}
