package com.melmetro.app.store.storerefactor;

import install.InstallIn;

import components.BrandedLookbookScreenModule;

import codegen.OriginatingClass;

import generated.HiltEntryPoint;

@InstallIn(BrandedLookbookScreenModule.class)
@OriginatingClass(
    topLevelClass = VirtualStoresScreen.class
)
@HiltEntryPoint
public interface VirtualStoresScreenComponent {
  /**
   * Called once per fragment instance from the base class's inject().
   */
  void inject(VirtualStoresScreen fragment);
}
