package com.melmetro.app.store.storerefactor;

import install.InstallIn;

import components.BrandedLookbookScreenModule;

import codegen.OriginatingClass;

import generated.HiltEntryPoint;

@InstallIn(BrandedLookbookScreenModule.class)
@OriginatingClass(
    topLevelClass = NearbyStoresScreen.class
)
@HiltEntryPoint
public interface NearbyStoresScreenComponent {
  /**
   * Called once per fragment instance from the base class's inject().
   */
  void inject(NearbyStoresScreen fragment);
}
