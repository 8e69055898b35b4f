/*
 * Hilt fragment base for NearbyStoresScreen: it swaps the fragment's context for a component-aware
 * wrapper and injects the screen once. Both onAttach overloads call ensureComponentContext and
 * then inject. getContext and onGetLayoutInflater hand out wrapped contexts. The componentContext,
 * contextInjected and injected fields carry this state from one of these calls to the next.
 */
package com.melmetro.app.store.storerefactor;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.melmetro.app.tabs.HomeTabScreen;

import androidx.annotation.MainThread;

import dagger.hilt.android.flags.FragmentGetContextFix;


import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

/**
 * Injection base for {@code NearbyStoresScreen}: wraps the fragment context with its component
 * and injects the screen once when it is attached.
 */
public abstract class NearbyStoresScreenBase extends HomeTabScreen {
  public ContextWrapper componentContext;

  /**
   * Set from FragmentGetContextFix when the wrapper is built. When true, getContext keeps
   * returning the wrapper even after the fragment's own context has become null.
   */
  public boolean contextInjected;

  public boolean injected = false;

  @Override
  public Context getContext() {
    // Returns null only when the fragment has no context and the fix flag is off; otherwise the
    // wrapper is built on demand.
    if (super.getContext() == null && !contextInjected) {
      return null;
    }
    ensureComponentContext();
    return componentContext;
  }

  @androidx.annotation.CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated through the cloned inflater receive a context wrapped for this fragment
    // instead of the plain one.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  public final void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public void inject() {
    if (!injected) {
      // The flag is set before injecting, so a second onAttach call skips injection.
      injected = true;
      ((NearbyStoresScreenComponent) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject(((NearbyStoresScreen) UnsafeCasts.unsafeCast(this)));
    }
  }

  @androidx.annotation.CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A wrapper left from an earlier attach must belong to this same activity; otherwise
    // checkState fails with the message below.
    Preconditions.checkState(
        componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments "
        + "should not be retained.");
    ensureComponentContext();
    inject();
  }
}
