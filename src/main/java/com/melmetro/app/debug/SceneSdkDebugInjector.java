/*
 * Entry point in the fragment component; SceneSdkDebugBase casts that component to this interface
 * to inject the screen.
 */
package com.melmetro.app.debug;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated entry point through which {@link SceneSdkDebugScreen} is injected.
 */
@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
@OriginatingElement(topLevelClass = com.melmetro.app.debug.SceneSdkDebugScreen.class)
public interface SceneSdkDebugInjector {
  // Called once per instance from SceneSdkDebugBase.inject, guarded by its injected flag.
  void inject(SceneSdkDebugScreen fragment);
}
