/*
 * Application base that creates the dependency-injection component and injects the SKApp subclass.
 * The component manager holds a supplier that builds an AppComponent around an
 * ApplicationContextModule for this application, and generatedComponent hands that component out.
 * onCreate injects before calling super.onCreate, so injected fields are set before later onCreate
 * code relies on them.
 */
package com.melmetro.app.application;

import android.app.Application;

import dagger.hilt.android.internal.modules.ApplicationContextModule;

import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SKApp extends Application implements dagger.hilt.internal.GeneratedComponentManagerHolder {

    public final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager = new dagger.hilt.android.internal.managers.ApplicationComponentManager( 
        new dagger.hilt.android.internal.managers.ComponentSupplier() {
            @Override
            public Object get() {
                return DaggerAppComponent.builder().contextModule( new ApplicationContextModule( Hilt_SKApp.this ) ).build();
            }
        }
    );

    public boolean injected = false;

    @Override
    @androidx.annotation.CallSuper
    public void onCreate() {
        inject();
        super.onCreate();
    }

    public void inject() {
        
        // The flag makes injection happen once even if inject is called again.
        if (!injected) {
            injected = true;
            ((SKAppInjector) generatedComponent()).injectSKApp((SKApp) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager() {
        return componentManager;
    }
}
