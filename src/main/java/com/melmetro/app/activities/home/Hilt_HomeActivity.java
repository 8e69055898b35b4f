package com.melmetro.app.activities.home;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.melmetro.app.activities.BaseActivity;

import d0.c_2;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Base for HomeActivity. It injects members once a context is available and owns the lazily
 * created component manager.
 */
public abstract class Hilt_HomeActivity extends BaseActivity implements rp.d_2 {
    public volatile ip.a_2 componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_HomeActivity() {
        registerContextListener();
    }

    private void registerContextListener() {
        // Injection runs when the context first becomes available, which is before onCreate in
        // subclasses.
        addOnContextAvailableListener(new c_2() {
            @Override
            public void a(Context context) {
                Hilt_HomeActivity.this.inject();
            }
        });
    }

    public ip.a_2 createComponentManager() {
        return new ip.a_2(this);
    }

    /**
     * The flag stops a second injection if the listener fires again.
     */
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((HomeActivityInjector) x0()).injectHomeActivity((HomeActivity) rp.i_2.a(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so view models bound through Hilt can be created.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object x0() {
        return T().x0();
    }

    @Override
    public final ip.a_2 T() {
        // Double-checked locking. componentManager must stay volatile so other threads never see a
        // half-built instance.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }
}
