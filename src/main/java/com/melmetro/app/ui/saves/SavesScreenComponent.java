package com.melmetro.app.ui.saves;

import codegen.OriginatingClass;
import components.BrandedLookbookScreenModule;
import componentsupport.EntryPoint;
import installation.InstallIn;

/**
 * Entry point through which Hilt_SavesScreen injects SavesScreen members.
 */
@InstallIn(BrandedLookbookScreenModule.class)
@OriginatingClass(
    topLevelClass = SavesScreen.class
)
@EntryPoint
public interface SavesScreenComponent {
  void inject(
      SavesScreen savesScreen);
}
