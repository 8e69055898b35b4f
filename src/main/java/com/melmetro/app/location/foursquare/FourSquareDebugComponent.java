/*
 * Declares the fragment-level entry point through which the debug screen receives field injection
 * from the fragment component.
 */
package com.melmetro.app.location.foursquare;

@dagger.hilt.InstallIn(dagger.hilt.android.components.FragmentComponent.class)
@dagger.hilt.codegen.OriginatingElement(topLevelClass = FourSquareDebugScreen.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface FourSquareDebugComponent {
  void injectScreen(FourSquareDebugScreen fourSquareDebugScreen);
}
