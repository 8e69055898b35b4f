package com.melmetro.app.settings;

import androidx.lifecycle.ViewModel;

import components.BrandedLookbookViewModelBindingModule;
import components.BrandedLookbookViewModelKeyModule;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import injection.Binds;
import injection.Module;
import injection.Provides;

import multibindings.IntoMap;
import multibindings.IntoSet;
import multibindings.StringKey;

/**
 * Registers UserSettingsViewModel with Hilt's view model map, keyed by its fully qualified class
 * name.
 */
@codegen.OriginatingClass(
    topLevelClass = UserSettingsViewModel.class
)
public final class UserSettingsViewModelModule {
  @Module
  @hiltapi.InstallIn(BrandedLookbookViewModelBindingModule.class)
  public abstract static class ViewModelBindingModule {
    /**
     * Map binding. The key string must equal the string returned by provideViewModelKey, or the
     * view model cannot be found.
     */
    @Binds
    @IntoMap
    @StringKey("com.melmetro.app.settings.UserSettingsViewModel")
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(UserSettingsViewModel vm);
  }

  @Module
  @hiltapi.InstallIn(BrandedLookbookViewModelKeyModule.class)
  public static final class ViewModelKeyModule {
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Must stay identical to the StringKey above, since the key set gates which map entries are
      // used.
      return "com.melmetro.app.settings.UserSettingsViewModel";
    }
  }
}
