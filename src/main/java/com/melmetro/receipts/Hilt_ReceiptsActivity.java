/*
 * Base activity that injects ReceiptsActivity's dependencies once a context is available and
 * reports start and stop to a monitoring agent. Each constructor registers a listener that calls
 * injectIfNeeded(). That method gets the activity component from componentManager(), which creates
 * it lazily under componentLock, then casts it to ReceiptsActivityComponent and injects this
 * object as a ReceiptsActivity. The injected flag limits injection to one pass per instance.
 */
package com.melmetro.receipts;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

@Instrumented
public abstract class Hilt_ReceiptsActivity extends AppCompatActivity implements GeneratedComponentManagerHolder, TraceFieldInterface {
    /**
     * Volatile so the double-checked lock in componentManager() never publishes a half-built manager to another
     * thread.
     */
    public volatile ActivityComponentManager componentManager;
    /**
     * Guards only the creation of componentManager; once it is set, reads take no lock.
     */
    public final Object componentLock = new Object();
    /**
     * Set before inject() runs, so a second context-available callback, or a call made during
     * injection, skips injection. If inject() throws, injection is not retried.
     */
    public boolean injected = false;
    public Trace _nr_trace;

    public Hilt_ReceiptsActivity() {
        registerContextListener();
    }

    public Hilt_ReceiptsActivity(int i) {
        super(i);
        registerContextListener();
    }

    @Override
    public void _nr_setTrace(Trace nr_trace) {
        try {
            _nr_trace = nr_trace;
        } catch (Exception unused) {
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Passes the platform's default factory to Hilt, so view models listed in Hilt's key set
        // can be built from this activity's component.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported after super.onStart(), so the agent sees the activity only after the platform
        // has started it.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_ReceiptsActivity.this.injectIfNeeded();
            }
        });
    }

    @Override
    public final ActivityComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public void injectIfNeeded() {
        if (!this.injected) {
            this.injected = true;
            ((ReceiptsActivityComponent) generatedComponent()).inject((ReceiptsActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
