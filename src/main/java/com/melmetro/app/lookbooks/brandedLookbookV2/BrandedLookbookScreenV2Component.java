package com.melmetro.app.lookbooks.brandedLookbookV2;


import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.internal.GeneratedEntryPoint;


/**
 * Entry point that lets the screen request its field injection from the components installed under
 * FragmentComponent.
 */
@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = BrandedLookbookScreenV2.class
)
@GeneratedEntryPoint
@dagger.hilt.InstallIn({FragmentComponent.class})
public interface BrandedLookbookScreenV2Component {
  // Called once per screen by HiltBrandedLookbookScreenV2.inject().
  void injectScreen(BrandedLookbookScreenV2 screen);
}
