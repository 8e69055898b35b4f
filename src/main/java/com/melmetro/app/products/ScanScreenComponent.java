package com.melmetro.app.products;

import dagger.hilt.internal.GeneratedEntryPoint;
import modules.BrandedLookbookScreenModule;
import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement(
  topLevelClass = ScanScreen.class
)
@dagger.hilt.InstallIn(BrandedLookbookScreenModule.class)
@GeneratedEntryPoint
public interface ScanScreenComponent {
  /** Injects the {@code com.melmetro.app.products.ScanScreen}. */
  void inject(ScanScreen scanScreen);
}
