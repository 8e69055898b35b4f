/*
 * Hilt wiring for a fragment screen: it lazily creates a FragmentComponentManager, wraps the host
 * context so lookups reach the fragment component, and injects the screen once on attach. Either
 * onAttach overload first builds the context wrapper and then calls injectIfNeeded(), which casts
 * the generated component to SingleImageCaptureComponent and injects this object as a
 * SingleImageCaptureScreen. getContext() and the layout inflater both hand out the wrapped
 * context, so views and ViewModels resolve through the same component.
 */
package com.melmetro.app.offerdetails;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import androidx.annotation.MainThread;

import com.melmetro.app.compose.ComposeableAppScreen;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

public abstract class InjectableScreen extends ComposeableAppScreen implements GeneratedComponentManagerHolder {
  public ContextWrapper componentContext;
  public boolean contextSupplied;
  /**
   * Volatile so the double-checked locking in componentManager() publishes a fully built manager
   * to other threads.
   */
  public volatile FragmentComponentManager componentManager;
  public final Object componentLock = new Object();
  /**
   * Both onAttach overloads may run on one attach; this flag keeps injection to a single call.
   */
  public boolean injected = false;

  @Override
  public Context getContext() {
    // Before attach it returns null, as a plain fragment would; contextSupplied lets the wrapper
    // still be returned once the superclass context is gone.
    if (super.getContext() == null && !contextSupplied) {
      return null;
    } else {
      initializeComponentContext();
      return componentContext;
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the default factory with Hilt's so injected ViewModels are created through the
    // fragment's component.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      // Second null check under the lock stops two threads that both saw null from creating two
      // managers.
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  public final void initializeComponentContext() {
    if (componentContext == null) {
      componentContext =
          FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // Computed once, together with the wrapper, from the context present at first
      // initialization.
      contextSupplied = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public void injectIfNeeded() {
    if (!injected) {
      // The flag is set before injecting, so a re-entrant call cannot inject twice; the casts
      // throw ClassCastException unless the component implements SingleImageCaptureComponent and
      // this object is a SingleImageCaptureScreen.
      injected = true;
      ((SingleImageCaptureComponent) generatedComponent())
          .inject((SingleImageCaptureScreen) UnsafeCasts.unsafeCast(this));
    }
  }

  @androidx.annotation.CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws IllegalStateException if an existing wrapper belongs to a different activity than the
    // one now attaching.
    Preconditions.checkState(
        componentContext == null
            || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not"
            + " be retained.");
    initializeComponentContext();
    injectIfNeeded();
  }

  @androidx.annotation.CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    injectIfNeeded();
  }

  // Clones the inflater into a context that carries the component.
  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    final LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated through the returned inflater see the component-carrying wrapper as their
    // context.
    return inflater.cloneInContext(
        FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
