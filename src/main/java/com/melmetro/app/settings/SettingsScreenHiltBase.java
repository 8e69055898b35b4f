package com.melmetro.app.settings;

import dagger.hilt.android.flags.FragmentGetContextFix;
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

/**
 * Hilt-enabled Fragment base class for {@link UserSettingsScreen}.
 */
public abstract class SettingsScreenHiltBase extends ComposeableAppScreen implements
    GeneratedComponentManagerHolder {
  /**
   * The FragmentComponentManager used by this Hilt-enabled Fragment base.
   */
  public volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;

  /**
   * A lock used to protect the lazy initialization of {@link #componentManager}.
   */
  public final Object componentLock = new Object();

  /**
   * A flag to only inject the Fragment once.
   */
  public boolean injected = false;

  /**
   * The ContextWrapper used by this Hilt-enabled Fragment base. It is created on first use.
   */
  public ContextWrapper baseContext;

  /**
   * When set, {@link #getContext} keeps returning the wrapped context even if the host context
   * is gone.
   */
  public boolean contextInjected;

  /**
   * Returns null only while the host context is absent and no kept wrapper exists. Otherwise it
   * returns the Hilt wrapper, creating it first if needed.
   */
  @Override
  public Context getContext() {
    if (super.getContext() == null && !contextInjected) {
      return null;
    }
    injectContextIfNeeded();
    return baseContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this,
        super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * Double-checked lazy init. The volatile field makes a manager written under the lock visible to
   * readers that skip the lock.
   */
  @Override
  public final dagger.hilt.android.internal.managers.FragmentComponentManager componentManager() {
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
   * Creates the {@link dagger.hilt.android.internal.managers.FragmentComponentManager} for this Fragment.
   */
  public dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
  }

  /**
   * The wrapper and the keep flag are set together and only once. Later host contexts are ignored,
   * which is why onAttach checks that the activity has not changed.
   */
  public final void injectContextIfNeeded() {
    // Wrap the host context only once.
    if (baseContext == null) {
      baseContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(
          super.getContext());
    }
  }

  /**
   * Inject the Fragment when the Fragment is attached to the parent Activity.
   */
  @androidx.annotation.CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails fast when a retained fragment is reattached to a different activity, because the
    // cached wrapper would still point at the old one.
    dagger.hilt.internal.Preconditions.checkState(
        baseContext == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(baseContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");
    // The context must be wrapped before injection, since the component is reached through this
    // fragment's context.
    injectContextIfNeeded();
    injectSettingsScreen();
  }

  /**
   * Inject the Fragment when the Fragment is attached to the parent Activity.
   */
  @androidx.annotation.CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    injectContextIfNeeded();
    injectSettingsScreen();
  }

  /**
   * The injected flag makes this idempotent. Both onAttach overloads may run, but members are
   * injected only once.
   */
  public void injectSettingsScreen() {
    if (!injected) {
      injected = true;
      ((UserSettingsScreenInjector) generatedComponent()).inject((UserSettingsScreen) UnsafeCasts.unsafeCast(
          this));
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // The inflater is cloned with a Hilt-aware context so views inflated by this fragment can
    // reach its component.
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
