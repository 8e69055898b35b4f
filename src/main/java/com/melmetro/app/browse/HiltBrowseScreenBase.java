/*
 * Base fragment class for BrowseScreen that wraps the fragment's context in a Hilt component
 * context and runs field injection once the fragment attaches. Both onAttach overloads build the
 * wrapper lazily and then call injectIfNeeded, so injection happens on whichever attach runs
 * first. getContext and the layout inflater both hand out wrapped contexts, so lookups and
 * inflated views reach the fragment component.
 */
package com.melmetro.app.browse;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.MainThread;

import com.melmetro.app.tabs.HomeTabScreen;

import dagger.hilt.android.flags.FragmentGetContextFix;


import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

public abstract class HiltBrowseScreenBase extends HomeTabScreen {
  public ContextWrapper componentContext;

  public boolean hasBaseContext;

  public boolean injected = false;

  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // Records whether the get-context fix is disabled for this context; when it is, getContext
      // keeps returning the cached wrapper even after the fragment's own context becomes null.
      hasBaseContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // hasBaseContext is only set alongside the wrapper, so an unattached fragment that never built
    // one returns null here.
    if (super.getContext() == null && !hasBaseContext) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  @androidx.annotation.CallSuper
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Cloning with a wrapper lets views inflated for this fragment resolve the fragment component
    // rather than the bare activity context.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public void injectIfNeeded() {
    // Injects this screen through its generated component only once.
    if (!injected) {
      // The flag is set before injecting, so repeat calls from either onAttach overload never
      // inject a second time.
      injected = true;
      ((BrowseScreenEntryPoint) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((BrowseScreen) UnsafeCasts.unsafeCast(this));
    }
  }

  @androidx.annotation.CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // Fails if the cached wrapper belongs to a different activity than the one now attaching,
    // because the component and injected fields were built for the first one.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    injectIfNeeded();
  }
}
