package com.melmetro.app.products;

import components.HiltEntryPoint;
import install.InstallIn;
import modules.BrandedLookbookScreenModule;
import origin.OriginatingClass;

@OriginatingClass(
  topLevelClass = ScanScreen.class
)
@InstallIn(BrandedLookbookScreenModule.class)
@HiltEntryPoint
public interface ScanScreenComponent {
  /** Injects the {@code com.melmetro.app.products.ScanScreen}. */
  void inject(ScanScreen scanScreen);
}
