package com.melmetro.app.lookbooks.brandedLookbookV2;

import codegen.OriginatingElement;

import components.BrandedLookbookScreenModule;

import generated.EntryPoint;

import install.InstallIn;

/**
 * Entry point that lets the screen request its field injection from the components installed under
 * BrandedLookbookScreenModule.
 */
@OriginatingElement(
    topLevelClass = BrandedLookbookScreenV2.class
)
@EntryPoint
@InstallIn({BrandedLookbookScreenModule.class})
public interface BrandedLookbookScreenV2Component {
  // Called once per screen by HiltBrandedLookbookScreenV2.inject().
  void injectScreen(BrandedLookbookScreenV2 screen);
}
