/*
 * Gives a dialog fragment Hilt field injection and a New Relic trace slot. On attach it wraps the
 * host context with the fragment's component manager, then injects once through
 * VideoFragmentInjector. getContext, the layout inflater and the view model factory then hand out
 * that wrapped context or Hilt's factory. The component manager is built lazily under a lock on
 * first use.
 */
package com.melmetro.app.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import androidx.annotation.MainThread;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;

@Instrumented
public abstract class VideoFragmentBase extends DialogFragment implements GeneratedComponentManagerHolder, TraceFieldInterface {
    // Holds the component manager within a Fragment.
    public volatile FragmentComponentManager component;

    // Used to create a new component manager.
    public FragmentComponentManager createComponent() {
        return new FragmentComponentManager(this);
    }

    // Lazily creates the component manager, double-checked under the lock.
    @Override
    public final FragmentComponentManager componentManager() {
        // The volatile field lets this unlocked first check see a fully built manager, and the
        // second check inside the lock stops two threads from each creating one.
        if (component == null) {
            synchronized (lock) {
                if (component == null) {
                    component = createComponent();
                }
            }
        }
        return component;
    }

    /**
     * Initialized during construction, so it exists before any componentManager call even though
     * it is declared below that method.
     */
    public final Object lock = new Object();
    public ContextWrapper componentContext;
    /**
     * Read from a Hilt flag; when true, getContext still returns the wrapper after the fragment
     * has no context of its own.
     */
    public boolean getContextFallback;
    /**
     * Set before the inject call, so each instance is injected at most once even though both
     * onAttach overloads call injectOnce.
     */
    public boolean injected = false;
    public Trace fragmentTrace;

    public VideoFragmentBase(int layoutResID) {
        super(layoutResID);
    }

    public VideoFragmentBase() {
        super();
    }

    public final void initComponentContext() {
        if (componentContext == null) {
            // Built only once; later calls, including those from getContext, reuse the same
            // wrapper.
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            getContextFallback = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void injectOnce() {
        if (!injected) {
            // injectFragment takes a VideoBonusKicksDialogFragment, so this instance must be one
            // or the cast throws ClassCastException.
            injected = true;
            ((VideoFragmentInjector) generatedComponent()).injectFragment((VideoBonusKicksDialogFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            // Stores the trace New Relic supplies in fragmentTrace.
            fragmentTrace = trace;
        } catch (Exception e){}
    }

    // Returns the component context; null while detached unless getContextFallback is set.
    @Override
    public Context getContext() {
        // Only when the fragment has no context and the fallback flag is off does this return
        // null; otherwise it returns the wrapper.
        if (super.getContext() == null && !getContextFallback) {
            return null;
        }
        initComponentContext();
        return componentContext;
    }

    @Override
    public androidx.lifecycle.ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's factory is layered over the default one so view models bound in Hilt's view model
        // map can be built with their dependencies.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    @androidx.annotation.CallSuper
    public void onAttach(Context context) {
        // On androidx, super.onAttach(Context) calls onAttach(Activity) when there is a host
        // activity, so injection may already be done here and the next two calls then do nothing.
        super.onAttach(context);
        initComponentContext();
        injectOnce();
    }

    @Override
    @androidx.annotation.CallSuper
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The wrapper holds the first activity, so attaching again to a different activity fails
        // this check with IllegalStateException.
        dagger.hilt.internal.Preconditions.checkState(componentContext == null ||
                        FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initComponentContext();
        injectOnce();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through this inflater get a Hilt-aware context wrapper, so they can reach
        // the fragment's component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

}
