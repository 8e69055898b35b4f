package com.melmetro.app.application;

import android.app.Application;

import kp.c_2;

import rp.i_2;

public abstract class Hilt_SKApp extends Application implements rp.d_2 {

    /**
     * The component is built lazily through the factory the first time x0 asks for it.
     */
    public final ip.d_2 componentManager = new ip.d_2( 
        new ip.f_2() {
            @Override
            public Object get() {
                return DaggerAppComponent.builder().contextModule( new c_2( Hilt_SKApp.this ) ).build();
            }
        }
    );

    public boolean injected = false;

    @Override
    @g0.i_2
    public void onCreate() {
        // Injection runs before super.onCreate, so the fields are already set when the rest of
        // startup uses them.
        inject();
        super.onCreate();
    }

    public void inject() {
        
        if (!injected) {
            injected = true;
            ((SKAppInjector) x0()).injectSKApp((SKApp) i_2.a(this));
        }
    }

    @Override
    public final Object x0() {
        return T().x0();
    }

    @Override
    public final ip.d_2 T() {
        return componentManager;
    }
}
