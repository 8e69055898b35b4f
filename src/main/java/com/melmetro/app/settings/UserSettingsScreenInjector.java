/*
 * Entry point through which SettingsScreenHiltBase, after casting its generated component, injects
 * UserSettingsScreen once.
 */
package com.melmetro.app.settings;

import dagger.hilt.android.components.FragmentComponent;

@dagger.hilt.InstallIn(FragmentComponent.class)
@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = UserSettingsScreen.class
)
@dagger.hilt.internal.GeneratedEntryPoint
public interface UserSettingsScreenInjector {
  void inject(UserSettingsScreen screen);
}
