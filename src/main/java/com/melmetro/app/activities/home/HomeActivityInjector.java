/*
 * Hilt entry point on the activity component; Hilt_HomeActivity.inject calls it to fill
 * HomeActivity's dependencies.
 */
package com.melmetro.app.activities.home;

import dagger.hilt.android.components.ActivityComponent;

@dagger.hilt.InstallIn(ActivityComponent.class)
@dagger.hilt.codegen.OriginatingElement(topLevelClass = HomeActivity.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface HomeActivityInjector {
    void injectHomeActivity(HomeActivity homeActivity);
}
