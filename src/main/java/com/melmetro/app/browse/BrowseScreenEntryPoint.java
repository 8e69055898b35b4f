/*
 * Hilt entry point installed in the fragment component, through which a BrowseScreen receives its
 * field injections with a single inject call.
 */
package com.melmetro.app.browse;


import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.codegen.OriginatingElement;

import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = BrowseScreen.class
)
@dagger.hilt.InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
public interface BrowseScreenEntryPoint {
  void inject(BrowseScreen browseScreen);
}
