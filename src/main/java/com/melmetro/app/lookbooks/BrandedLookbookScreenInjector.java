/*
 * Entry point installed in the fragment component; the Hilt base class casts its component to this
 * interface and calls inject to fill the BrandedLookbookScreen's dependencies.
 */
package com.melmetro.app.lookbooks;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedEntryPoint;
import dagger.hilt.codegen.OriginatingElement;

@dagger.hilt.InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = BrandedLookbookScreen.class
)
@GeneratedEntryPoint
public interface BrandedLookbookScreenInjector {
  void inject(BrandedLookbookScreen brandedLookbookScreen);
}
