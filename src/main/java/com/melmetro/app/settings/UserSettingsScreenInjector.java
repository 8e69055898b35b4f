package com.melmetro.app.settings;

import components.BrandedLookbookScreenModule;

/**
 * Entry point through which the component injects members into UserSettingsScreen.
 */
@hiltapi.InstallIn(BrandedLookbookScreenModule.class)
@codegen.OriginatingClass(
    topLevelClass = UserSettingsScreen.class
)
@hilt.HiltEntryPoint
public interface UserSettingsScreenInjector {
  void inject(UserSettingsScreen screen);
}
