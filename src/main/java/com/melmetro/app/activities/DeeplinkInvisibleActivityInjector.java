/*
 * Hilt entry point on the activity component; its one method injects dependencies into a
 * DeeplinkInvisibleActivity.
 */
package com.melmetro.app.activities;

@dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityComponent.class)
@dagger.hilt.codegen.OriginatingElement(topLevelClass = DeeplinkInvisibleActivity.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface DeeplinkInvisibleActivityInjector {
    void injectDeeplinkInvisibleActivity(DeeplinkInvisibleActivity deeplinkInvisibleActivity);
}
