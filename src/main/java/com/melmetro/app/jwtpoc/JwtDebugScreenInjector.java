package com.melmetro.app.jwtpoc;

import hilt.InstallIn;
import hiltcodegen.OriginatingClass;
import hiltcomponents.BrandedLookbookScreenModule;
import hiltinternal.HiltEntryPoint;

/**
 * Entry point through which {@link JwtDebugScreen} gets its members injected.
 */
@InstallIn(BrandedLookbookScreenModule.class)
@OriginatingClass(topLevelClass = JwtDebugScreen.class)
@HiltEntryPoint
public interface JwtDebugScreenInjector {
  /**
   * Fills the injectable members of the given screen instance.
   */
  void inject(JwtDebugScreen JwtDebugScreen);
}
