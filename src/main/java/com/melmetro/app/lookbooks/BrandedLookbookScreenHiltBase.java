/*
 * Gives a screen fragment dependency injection by wrapping its host context in a component-aware
 * wrapper and injecting the concrete BrandedLookbookScreen through the
 * BrandedLookbookScreenInjector entry point. The entry point comes from a FragmentComponentManager
 * that is built lazily. getContext and onGetLayoutInflater both hand out wrapped contexts, so
 * lookups and inflated views resolve through the fragment's component, and the default ViewModel
 * factory is routed through the fragment factory. componentContext and injected are shared state:
 * the first attach sets both, later attaches reuse them, and the Activity overload of onAttach
 * rejects a second attach to a different activity.
 */
package com.melmetro.app.lookbooks;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import androidx.annotation.MainThread;

import com.melmetro.app.screens.AppScreen;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;


import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

abstract public class BrandedLookbookScreenHiltBase extends AppScreen 
    implements GeneratedComponentManagerHolder {
    
    /**
     * Built on the first call to componentManager() with double-checked locking; volatile so a
     * thread that skips the lock still sees a fully constructed manager.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean disableGetContextFix;
    public boolean injected = false;
    public ContextWrapper componentContext;
    
    /**
     * The wrapper is created only once; the flag read alongside it later decides whether
     * getContext returns null after the fragment detaches.
     */
    private void injectContext() {
        if (componentContext == null){
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
    
    @Override
    public final FragmentComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }
        
    @Override
    public Context getContext() {
        // When the fragment has no host context and the fix is not disabled, null is returned
        // instead of the stale wrapper; with the fix disabled, a wrapper built earlier keeps being
        // returned.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        this.injectContext();
        return componentContext;
    }
    
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
    
    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }
    
     /**
      * The injected flag makes both onAttach overloads safe to run on one attach, since the second
      * call injects nothing; the flag is set before the inject call.
      */
     public void inject() {
        if (!injected) {
            injected = true;
            ((BrandedLookbookScreenInjector) this.generatedComponent())
                .inject((BrandedLookbookScreen) UnsafeCasts.unsafeCast(this));
        }
    }
    
    @Override
    @androidx.annotation.CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context wrapper is set up before injection on every attach path.
        this.injectContext();
        this.inject();
    }
    
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning the inflater with a wrapped context lets views inflated for this fragment reach
        // the fragment's component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
    
    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
    
    @androidx.annotation.CallSuper
    @MainThread
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        ContextWrapper wrapper = this.componentContext;
        // A null wrapper means this is the first attach; otherwise the wrapper's activity must be
        // the one now attaching, or checkState fails with the message below.
        boolean valid = wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity;
        Preconditions.checkState(valid, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        
        this.injectContext();
        this.inject();
    }
}
