/*
 * Entry point installed in the activity component; Hilt_SplashActivity casts its component to this
 * type to inject a SplashActivity's fields.
 */
package com.melmetro.app.activities.splash;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
@OriginatingElement(
        topLevelClass = SplashActivity.class
)
public interface SplashActivityInjector {
    void injectSplashActivity(SplashActivity activity);
}
