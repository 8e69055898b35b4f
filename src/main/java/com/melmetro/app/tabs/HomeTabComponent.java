package com.melmetro.app.tabs;


import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.codegen.OriginatingElement;

import generated.HiltEntryPoint;

@dagger.hilt.InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = HomeTabScreen.class
)
@HiltEntryPoint
public interface HomeTabComponent {
  /**
   * Injection entry point invoked from InjectableHomeTabBase.inject().
   */
  void inject(HomeTabScreen fragment);
}
