/*
 * Hilt entry point installed in the fragment component. Its single inject method fills a
 * NearbyStoresScreen, and NearbyStoresScreenBase.inject casts the fragment's component to this
 * type.
 */
package com.melmetro.app.store.storerefactor;


import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.codegen.OriginatingElement;

import dagger.hilt.internal.GeneratedEntryPoint;

@dagger.hilt.InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = NearbyStoresScreen.class
)
@GeneratedEntryPoint
public interface NearbyStoresScreenComponent {
  void inject(NearbyStoresScreen fragment);
}
