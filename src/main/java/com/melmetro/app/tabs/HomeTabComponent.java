package com.melmetro.app.tabs;

import install.InstallIn;

import components.BrandedLookbookScreenModule;

import codegen.OriginatingClass;

import generated.HiltEntryPoint;

@InstallIn(BrandedLookbookScreenModule.class)
@OriginatingClass(
    topLevelClass = HomeTabScreen.class
)
@HiltEntryPoint
public interface HomeTabComponent {
  /**
   * Injection entry point invoked from InjectableHomeTabBase.inject().
   */
  void inject(HomeTabScreen fragment);
}
