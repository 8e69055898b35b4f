/*
 * Entry point installed in the fragment component; UserMenuScreenBase uses it to inject
 * UserMenuScreen.
 */
package com.melmetro.app.more;

@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = UserMenuScreen.class
)
@dagger.hilt.internal.GeneratedEntryPoint
@dagger.hilt.InstallIn(dagger.hilt.android.components.FragmentComponent.class)
public interface UserMenuScreenInjector {
  void injectUserMenuScreen(UserMenuScreen userMenuScreen);
}
