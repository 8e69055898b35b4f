package com.melmetro.app.jwtpoc;

import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Entry point through which {@link JwtDebugScreen} gets its members injected.
 */
@dagger.hilt.InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = JwtDebugScreen.class)
@GeneratedEntryPoint
public interface JwtDebugScreenInjector {
  /**
   * Fills the injectable members of the given screen instance.
   */
  void inject(JwtDebugScreen JwtDebugScreen);
}
