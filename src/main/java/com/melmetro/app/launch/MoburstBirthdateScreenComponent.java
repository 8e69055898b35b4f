package com.melmetro.app.launch;

import codegen.OriginatingElement;
import components.BrandedLookbookScreenModule;
import entrypoints.EntryPoint;
import install.InstallIn;

/**
 * Hilt entry point used to inject the birthdate screen from the lookbook screen component.
 */
@EntryPoint
@InstallIn(BrandedLookbookScreenModule.class)
@OriginatingElement(
    topLevelClass = MoburstBirthdateScreen.class
)
public interface MoburstBirthdateScreenComponent {
  void inject(MoburstBirthdateScreen fragment);
}
