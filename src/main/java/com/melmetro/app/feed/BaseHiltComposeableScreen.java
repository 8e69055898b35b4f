/*
 * Gives a Compose-based screen Hilt field injection. On attach it wraps the host context in a Hilt
 * context wrapper, builds a FragmentComponentManager on first use, and injects the screen through
 * ContentCardNotificationScreenEntryPoint. The injectionDone flag keeps that injection to one run
 * per instance. getContext, onGetLayoutInflater and the view model factory all hand out Hilt-aware
 * objects, so views and view models resolve dependencies from the fragment component.
 * injectedContext, contextReady and injectionDone are set during attach and reused by every later
 * call.
 */
package com.melmetro.app.feed;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.melmetro.app.compose.ComposeableAppScreen;

import androidx.annotation.MainThread;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Hilt base class of ContentCardNotificationScreen.
 */
public abstract class BaseHiltComposeableScreen extends ComposeableAppScreen
    implements GeneratedComponentManagerHolder {
  public ContextWrapper injectedContext;
  public boolean contextReady;
  /**
   * Volatile so that the unlocked first check in componentManager() only ever sees a fully built
   * manager.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentLock = new Object();
  public boolean injectionDone = false;

  @Override
  public Context getContext() {
    // Returns null only when there is no host context and contextReady is false. After an attach
    // with contextReady true, the wrapper made then keeps being returned even when the host
    // context is gone.
    if (super.getContext() == null && !contextReady) {
      return null;
    } else {
      initInjectedContext();
      return injectedContext;
    }
  }
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the default factory so Hilt view models created for this screen get their dependencies
    // from the fragment component.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final FragmentComponentManager componentManager() {
    // Double-checked locking: the second check under componentLock stops two threads from each
    // creating a manager.
    if (componentManager == null) {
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

  public final void initInjectedContext() {
    // The wrapper is made only once per instance, which is why onAttach(Activity) checks that a
    // reattach targets the same activity.
    if (injectedContext == null) {
      injectedContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // contextReady holds whether the getContext fix is disabled; when it is, getContext keeps
      // returning the wrapper instead of null.
      contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override public final Object generatedComponent() { return componentManager().generatedComponent(); }

  // injects the screen only on the first attach
  public void injectOnce() {
    // Both onAttach overloads call this, and the flag keeps the entry point from injecting twice.
    if (!injectionDone) {
      injectionDone = true;
      ((ContentCardNotificationScreenEntryPoint) generatedComponent()).injectContentCardNotificationScreen((ContentCardNotificationScreen) UnsafeCasts.unsafeCast(this));
    }
  }

  @androidx.annotation.CallSuper @Override public void onAttach(Context context) {
    super.onAttach(context);
    initInjectedContext();
    injectOnce();
  }

  @Override public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views see the Hilt wrapper as their context, so views inflated here can resolve
    // dependencies.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @MainThread @SuppressWarnings("deprecation") @androidx.annotation.CallSuper
  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);

    ContextWrapper wrappedContext = injectedContext;

    // A retained screen reattached to a new activity would still hold a wrapper around the old
    // one; the check throws IllegalStateException in that case.
    dagger.hilt.internal.Preconditions.checkState(wrappedContext == null ||
        FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");


    initInjectedContext();
    injectOnce();
  }

}
