/*
 * Entry point that DebugDeviceInfoBase gets by casting its fragment component, then uses to inject
 * the screen.
 */
package com.melmetro.app.deviceinfo;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated entry point through which {@link DebugDeviceInfoScreen} is injected.
 */
@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
@OriginatingElement(topLevelClass = com.melmetro.app.deviceinfo.DebugDeviceInfoScreen.class)
public interface DebugDeviceInfoScreenInjector {
  // Called once per instance from DebugDeviceInfoBase.inject.
  void inject(DebugDeviceInfoScreen fragment);
}
