package com.melmetro.app.browse;

import install.InstallIn;

import components.BrandedLookbookScreenModule;

import origin.OriginatingClass;

import componentsupport.HiltEntryPoint;

/**
 * Entry point through which the generated component injects a BrowseScreen's fields.
 */
@OriginatingClass(
    topLevelClass = BrowseScreen.class
)
@InstallIn(BrandedLookbookScreenModule.class)
@HiltEntryPoint
public interface BrowseScreenEntryPoint {
  void inject(BrowseScreen browseScreen);
}
