/*
 * Hilt entry point on the activity component; its one method injects dependencies into a
 * MultiScreenActivity.
 */
package com.melmetro.app.activities;

@dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityComponent.class)
@dagger.hilt.codegen.OriginatingElement(topLevelClass = MultiScreenActivity.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface MultiScreenActivityInjector {
    void injectMultiScreenActivity(MultiScreenActivity multiScreenActivity);
}
