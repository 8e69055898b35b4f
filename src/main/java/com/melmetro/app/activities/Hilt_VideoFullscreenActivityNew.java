/*
 * Base class that injects Hilt dependencies into VideoFullscreenActivity. Registering the context
 * listener in the constructor means injection runs when the context is attached, not when a
 * subclass calls it. inject takes the component from componentManager, casts it to
 * VideoFullscreenActivityInjector and injects this activity, guarded by injected. The component
 * manager is created once, lazily, and the activity's ViewModel factory is replaced by Hilt's
 * wrapping factory.
 */
package com.melmetro.app.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_VideoFullscreenActivityNew extends BaseActivity implements GeneratedComponentManagerHolder {

    /**
     * Guards lazy creation of componentManager; the volatile field lets later calls return it
     * without taking this lock.
     */
    public final Object componentManagerLock = new Object();

    public volatile ActivityComponentManager componentManager;

    public boolean injected = false;

    public Hilt_VideoFullscreenActivityNew() {
        registerContextListener();
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        if (!injected) {
            // Marked before injecting, so any second trigger of inject returns without touching
            // the component.
            injected = true;
            ((VideoFullscreenActivityInjector) generatedComponent())
                    .injectVideoFullscreenActivity(
                            (VideoFullscreenActivity) UnsafeCasts.unsafeCast(this)
                    );
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // Double-checked locking: create only while still null, and check again inside the lock in
        // case another thread created the manager in between.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }
}
