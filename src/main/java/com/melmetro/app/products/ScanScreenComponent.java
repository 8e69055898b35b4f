/*
 * Fragment-component entry point with inject for ScanScreen; HiltScreen casts its component to it
 * to inject the screen once on attach.
 */
package com.melmetro.app.products;

import dagger.hilt.internal.GeneratedEntryPoint;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement(
  topLevelClass = ScanScreen.class
)
@dagger.hilt.InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
public interface ScanScreenComponent {
  /** Injects the {@code com.melmetro.app.products.ScanScreen}. */
  void inject(ScanScreen scanScreen);
}
