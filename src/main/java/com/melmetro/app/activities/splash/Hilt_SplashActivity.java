/*
 * Gives SplashActivity its dependencies. The constructor registers a listener that calls inject()
 * once a context is available. inject() gets the activity component from a component manager,
 * which is created lazily under double-checked locking, casts it to SplashActivityInjector and has
 * it fill the activity's fields. The injected flag limits this to one pass per instance. The
 * default view-model factory is wrapped so that view models bound in the dependency graph can be
 * created for this activity.
 */
package com.melmetro.app.activities.splash;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.melmetro.app.activities.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SplashActivity extends BaseActivity implements GeneratedComponentManagerHolder{
    /**
     * Volatile so that the unsynchronized first null check in componentManager() sees a manager
     * that another thread has fully published.
     */
    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();
    public boolean injected = false;

    /** Creates the component manager for this activity. */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        if (!injected) {
            // The flag is set before the injection call, so a repeated or re-entrant callback
            // returns early instead of injecting twice.
            injected = true;
            ((SplashActivityInjector) generatedComponent()).injectSplashActivity((SplashActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public Hilt_SplashActivity() {
        // Registered in the constructor so the listener is in place before the context becomes
        // available, and subclasses need no call of their own.
        this.setupContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    public final void setupContextListener() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_SplashActivity.this.inject();
            }
        });
    }

    @Override
    public final ActivityComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized(this.componentLock) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two separate managers.
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }

        return this.componentManager;
    }
}
