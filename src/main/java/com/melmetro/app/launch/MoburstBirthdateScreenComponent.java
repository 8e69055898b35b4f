/*
 * Hilt entry point in the fragment component through which a MoburstBirthdateScreen fragment gets
 * its members injected.
 */
package com.melmetro.app.launch;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@dagger.hilt.InstallIn(FragmentComponent.class)
@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = MoburstBirthdateScreen.class
)
public interface MoburstBirthdateScreenComponent {
  void inject(MoburstBirthdateScreen fragment);
}
