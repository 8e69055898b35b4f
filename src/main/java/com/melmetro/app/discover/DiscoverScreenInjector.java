/*
 * Entry point in the fragment component that DiscoverScreenBase casts its component to.
 */
package com.melmetro.app.discover;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated entry point through which {@link DiscoverFragment} is injected.
 */
@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
@OriginatingElement(topLevelClass = com.melmetro.app.discover.DiscoverFragment.class)
public interface DiscoverScreenInjector {
  // Receives the DiscoverFragment once per instance, guarded by the injected flag.
  void inject(DiscoverFragment fragment);
}
