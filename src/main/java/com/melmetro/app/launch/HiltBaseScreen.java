/*
 * Hilt plumbing for a screen fragment. It lazily creates one FragmentComponentManager, wraps the
 * fragment's context and layout inflater in Hilt context wrappers, and performs member injection
 * once on attach. Both onAttach overloads call initContext before inject, so the wrapper exists
 * before the generated component is fetched. getDefaultViewModelProviderFactory routes ViewModel
 * creation through Hilt's fragment factory, with the superclass factory as fallback.
 */
package com.melmetro.app.launch;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import androidx.annotation.MainThread;

import com.melmetro.app.screens.AppScreen;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;


import dagger.hilt.android.internal.managers.FragmentComponentManager;


public abstract class HiltBaseScreen extends AppScreen implements GeneratedComponentManagerHolder
{
    public ContextWrapper contextWrapper;
    public boolean injected;

    public volatile FragmentComponentManager cachedComponentManager;
    public final Object componentLock = new Object();

    public boolean componentInjected = false;

    @Override
    public final FragmentComponentManager componentManager()
    {
        // The volatile read skips the lock once the manager is set, and the second null check
        // inside the lock stops two threads from each creating a manager.
        if (cachedComponentManager == null) {
            synchronized (componentLock) {
                if (cachedComponentManager == null) {
                    cachedComponentManager = createComponentManager();
                }
            }
        }
        return cachedComponentManager;
    }

    public void inject()
    {
        // componentInjected keeps injection to one run even when both onAttach overloads fire for
        // the same attach.
        if (!componentInjected) {
            componentInjected = true;
            ((MoburstBirthdateScreenComponent) generatedComponent())
                    .inject((MoburstBirthdateScreen) UnsafeCasts.unsafeCast(this));
        }
    }

    private void initContext()
    {
        if (contextWrapper == null)
        {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // The injected field records whether FragmentGetContextFix is disabled, and getContext
            // consults it; it is separate from componentInjected.
            injected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public Context getContext()
    {
        // While unattached this returns null unless an earlier initContext set injected to true;
        // otherwise it returns the cached wrapper, creating it on first use.
        if (super.getContext() == null && !injected)
        {
            return null;
        }
        initContext();
        return contextWrapper;
    }

    @Override
    @androidx.annotation.CallSuper
    public void onAttach(Context context)
    {
        super.onAttach(context);
        initContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState)
    {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is cloned onto a Hilt wrapper so that views inflated for this screen can
        // reach the fragment's component through their context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent()
    {
        return componentManager().generatedComponent();
    }

    public FragmentComponentManager createComponentManager()
    {
        return new FragmentComponentManager(this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory()
    {
        return DefaultViewModelFactories
                .getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @MainThread
    @androidx.annotation.CallSuper
    @Override
    public void onAttach(Activity activity)
    {
        // A repeat attach must come from the same activity the wrapper was built for; a different
        // activity makes checkState throw IllegalStateException with this message.
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        dagger.hilt.internal.Preconditions
                .checkState(
                        wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                        "onAttach called multiple times with different Context! "
                                + "Hilt Fragments should not be retained.");
        initContext();
        inject();
    }
}
