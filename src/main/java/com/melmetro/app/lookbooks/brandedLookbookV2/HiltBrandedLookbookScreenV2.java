/*
 * Base class that connects the lookbook screen to Hilt. On attach it wraps the host context,
 * creates the FragmentComponentManager lazily, and injects the screen once through
 * BrandedLookbookScreenV2Component. Afterwards getContext and the layout inflater both expose the
 * wrapped context. This lets views and lookups made from them reach the fragment component. The
 * default view model factory is routed through DefaultViewModelFactories, so view models
 * registered with Hilt can be created for this screen.
 */
package com.melmetro.app.lookbooks.brandedLookbookV2;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import androidx.annotation.MainThread;

import com.melmetro.app.compose.ComposeableAppScreen;


import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.Preconditions;


public abstract class HiltBrandedLookbookScreenV2 extends ComposeableAppScreen implements
    dagger.hilt.internal.GeneratedComponentManagerHolder {
  /**
   * Decides whether getContext() still returns the wrapped context
   * when the host context is null.
   **/
  public boolean contextInitialized;

  /**
   * Host context wrapped by the component manager, created lazily
   * by initializeContext().
   **/
  public ContextWrapper componentContext;

  /**
   * Declared volatile so the double-checked locking in componentManager() never lets another
   * thread see a half-built manager.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentLock = new Object();

  /**
   * Guards inject(), because both onAttach overloads call it and the screen must be injected only
   * once.
   */
  public boolean injected = false;

  @Override
  public Context getContext() {
    // Returns null only when the host context is gone and contextInitialized is false. Otherwise
    // it returns the wrapper, which can be created here on first use.
    if (super.getContext() == null && !contextInitialized) {
      return null;
    }
    initializeContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  /**
   * Returns the lazily created {@link FragmentComponentManager} of this screen.
   */
  @Override
  public final FragmentComponentManager componentManager() {
    // Double-checked: the unlocked read skips the lock once the manager exists, and the second
    // check under the lock stops two threads from each creating one.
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
   * Override this to override the creation of the ComponentManager.
   */
  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  public final void initializeContext() {
    // The wrapper is created once and kept across later attaches; onAttach(Activity) checks that
    // any reattach uses the same activity.
    if (componentContext == null) {
      componentContext =
          FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // Read from the flag on the host context; when true, getContext keeps returning the wrapper
      // even after the host context becomes null.
      contextInitialized = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public void inject() {
    if (!injected) {
      // Set before injecting so that a nested inject() call during injection returns at once
      // instead of injecting again.
      injected = true;
      BrandedLookbookScreenV2Component injector = ((BrandedLookbookScreenV2Component) generatedComponent());
      injector.injectScreen(((BrandedLookbookScreenV2) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }

  @androidx.annotation.CallSuper
  @Override
  public void onAttach(Context context) {
    // super.onAttach must run first so that super.getContext() is non-null when initializeContext
    // wraps it.
    super.onAttach(context);
    initializeContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater around the wrapped context so that views inflated for this screen see
    // the fragment component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  /**
   * @return the generated injector.
   */
  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  @androidx.annotation.CallSuper
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Captured before initializeContext, so it holds the wrapper from an earlier attach, or null
    // on the first attach.
    final ContextWrapper wrappedActivity = componentContext;
    // Passes on the first attach, when the wrapper is null, and on a reattach only if the wrapper
    // resolves to the same activity. Any other case throws with this message.
    Preconditions.checkState(
        wrappedActivity == null || FragmentComponentManager.findActivity(wrappedActivity) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");
    initializeContext();
    inject();
  }
}
