package com.melmetro.app.lookbooks;

import components.BrandedLookbookScreenModule;
import hiltcore.HiltEntryPoint;
import install.InstallIn;
import origin.OriginatingClass;

@InstallIn(BrandedLookbookScreenModule.class)
@OriginatingClass(
    topLevelClass = LookbookScreen.class
)
@HiltEntryPoint
public interface LookbookScreenInjector {
  /**
   * Called once per screen instance from the base class inject(), which resolves the concrete
   * screen before passing it in.
   */
  void inject(LookbookScreen lookbookScreen);
}
