package com.melmetro.app.invite;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.melmetro.app.compose.ComposeableAppScreen;

import androidx.annotation.MainThread;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Intermediate instrumentation class used to hook into injectors for hilt.
 */
public abstract class HiltInjectedScreen extends ComposeableAppScreen implements GeneratedComponentManagerHolder {

    /** Context wrapper returned by getContext, created on first use */
    public ContextWrapper contextWrapper;
    /** Whether getContext may hand out the wrapper while the fragment itself has no context */
    public boolean contextInjected;

    /** Holds the component provider for the hilt portion of component lifecycle management */
    public volatile FragmentComponentManager componentManager;
    /** Lock for lazily creating the component manager */
    public final Object lock = new Object();
    /** Flag for tracking if injection has already taken place through one of the onAttach entry points */
    public boolean injectionDone = false;

    @Override
    public Context getContext() {
        // A fragment that is not attached and was never injected gives no context.
        if (super.getContext() == null && !contextInjected) {
            return null;
        }
        ensureContext();
        return contextWrapper;
    }

    public final FragmentComponentManager getComponentManager() {
        // Double-checked locking; the volatile field makes the created manager visible to other
        // threads.
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    @Override
    public final FragmentComponentManager componentManager() {
        return getComponentManager();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    /** Wraps the fragment's context so that views inflated by it reach the fragment's component. */
    private void ensureContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextInjected = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /** The screens on this base take nothing from the component but their view models; injection happens once. */
    protected void inject() {
        if (!injectionDone) {
            injectionDone = true;
            UnsafeCasts.unsafeCast(generatedComponent());
        }
    }

    /**
     * Creates the manager of the hilt-generated component for this fragment.
     */
    public FragmentComponentManager createComponentManagerPlaceholder() {
        // Always returns null here.
        return null;
    }
}
