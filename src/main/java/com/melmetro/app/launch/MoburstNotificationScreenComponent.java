/*
 * Hilt entry point in the fragment component through which a MoburstNotificationScreen fragment
 * receives its injected members via inject.
 */
package com.melmetro.app.launch;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@dagger.hilt.InstallIn(FragmentComponent.class)
@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = MoburstNotificationScreen.class
)
public interface MoburstNotificationScreenComponent {
  void inject(MoburstNotificationScreen fragment);
}
