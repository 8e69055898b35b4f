/*
 * Hilt entry point installed in the activity component; calling it on that component fills a
 * VideoFullscreenActivity's dependencies.
 */
package com.melmetro.app.activities;

@dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityComponent.class)
@dagger.hilt.codegen.OriginatingElement(topLevelClass = VideoFullscreenActivity.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface VideoFullscreenActivityInjector {
    /**
     * Injection entry point for VideoFullscreenActivity.
     */
    void injectVideoFullscreenActivity(VideoFullscreenActivity videoFullscreenActivity);
}
