package com.melmetro.app.account;

import dagger.hilt.InstallIn;

import dagger.hilt.codegen.OriginatingElement;

/**
 * Hilt's entry point for injecting {@link ChangePasswordScreenV2}; its base class casts the fragment component to
 * this interface.
 */
@InstallIn(dagger.hilt.android.components.FragmentComponent.class)
@OriginatingElement(
    topLevelClass = ChangePasswordScreenV2.class
)
@dagger.hilt.internal.GeneratedEntryPoint
public interface ChangePasswordScreenV2Component {
  void inject(ChangePasswordScreenV2 screen);
}
