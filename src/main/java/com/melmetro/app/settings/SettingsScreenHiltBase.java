package com.melmetro.app.settings;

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
    hilt.ComponentHost {
  /**
   * The ComponentManager2 used by this Hilt-enabled Fragment base.
   */
  public volatile managers.ComponentManager2 componentManager;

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
  public final managers.ComponentManager2 componentManager() {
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
   * Creates the {@link managers.ComponentManager2} for this Fragment.
   */
  public managers.ComponentManager2 createComponentManager() {
    return new managers.ComponentManager2(this);
  }

  /**
   * The wrapper and the keep flag are set together and only once. Later host contexts are ignored,
   * which is why onAttach checks that the activity has not changed.
   */
  public final void injectContextIfNeeded() {
    // Wrap the host context only once.
    if (baseContext == null) {
      baseContext = managers.ComponentManager2.createContextWrapper(super.getContext(), this);
      contextInjected = hiltandroid.ContextSafety.shouldKeepContext(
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
    hilt.HiltPreconditions.checkState(
        baseContext == null || managers.ComponentManager2.findActivity(baseContext) == activity,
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
      ((UserSettingsScreenInjector) generatedComponent()).inject((UserSettingsScreen) hilt.ContextHolderResolver.cast(
          this));
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // The inflater is cloned with a Hilt-aware context so views inflated by this fragment can
    // reach its component.
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(managers.ComponentManager2.createInflaterContextWrapper(inflater, this));
  }
}
