/*
 * Hilt entry point installed in the fragment component. InjectableHomeTabBase.inject calls its
 * inject method to fill a HomeTabScreen.
 */
package com.melmetro.app.tabs;


import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.codegen.OriginatingElement;

import dagger.hilt.internal.GeneratedEntryPoint;

@dagger.hilt.InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = HomeTabScreen.class
)
@GeneratedEntryPoint
public interface HomeTabComponent {
  void inject(HomeTabScreen fragment);
}
