package com.melmetro.app.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.j_2;
import androidx.lifecycle.o1_2;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import g0.k0_2;

import ip.g_2;

import rp.d_2;

/**
 * Attaches a Hilt component to this fragment and injects it once on attach.
 */
@Instrumented
public abstract class VideoFragmentBase extends j_2 implements d_2, TraceFieldInterface {
    // Holds the component manager within a Fragment.
    public volatile g_2 component;

    // Used to create a new component manager.
    public g_2 createComponent() {
        return new g_2(this);
    }

    // Lazily creates the component manager, double-checked under the lock.
    @Override
    public final g_2 T() {
        // The volatile field lets the unlocked read see a fully created component.
        if (component == null) {
            synchronized (lock) {
                if (component == null) {
                    component = createComponent();
                }
            }
        }
        return component;
    }

    public final Object lock = new Object();
    public ContextWrapper componentContext;
    public boolean getContextFallback;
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
            // Wraps the base context so views and lookups resolve through the fragment's
            // component.
            componentContext = g_2.b(super.getContext(), this);
            // Decides whether getContext still returns the wrapper after the host context is gone.
            getContextFallback = dp.a_2.a(super.getContext());
        }
    }

    public void injectOnce() {
        // Both onAttach overloads can run for one attach, so the flag keeps injection to a single
        // call.
        if (!injected) {
            injected = true;
            ((VideoFragmentInjector) x0()).injectFragment((VideoBonusKicksDialogFragment) rp.i_2.a(this));
        }
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        // Trace assignment is wrapped so a failure here never interrupts the fragment lifecycle.
        try {
            fragmentTrace = trace;
        } catch (Exception e){}
    }

    // Returns the component context; null while detached unless getContextFallback is set.
    @Override
    public Context getContext() {
        if (super.getContext() == null && !getContextFallback) {
            return null;
        }
        initComponentContext();
        return componentContext;
    }

    @Override
    public o1_2.b_2 getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.a_2.b(
                this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    @g0.i_2
    public void onAttach(Context context) {
        super.onAttach(context);
        initComponentContext();
        injectOnce();
    }

    @Override
    @g0.i_2
    @k0_2
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails when a retained fragment is attached again to a different activity, since its
        // component context would point at the old one.
        rp.f_2.d(componentContext == null ||
                        g_2.d(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initComponentContext();
        injectOnce();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater so inflated views get the fragment's component context.
        return inflater.cloneInContext(g_2.c(inflater, this));
    }

    @Override
    public final Object x0() {
        // Delegates to the lazily created component, so the first call creates it.
        return T().x0();
    }

}
