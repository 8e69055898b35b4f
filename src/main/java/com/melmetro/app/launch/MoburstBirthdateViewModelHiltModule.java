package com.melmetro.app.launch;

import androidx.lifecycle.ViewModel;

import codegen.OriginatingElement;
import components.BrandedLookbookViewModelBindingModule;
import components.BrandedLookbookViewModelKeyModule;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import app.gcm.Binds;
import app.gcm.Module;
import app.gcm.Provides;
import install.InstallIn;
import multibindings.IntoMap;
import multibindings.IntoSet;
import multibindings.StringKey;

/**
 * Hilt module registering the birthdate view model under its class name string key.
 */
@OriginatingElement(
    topLevelClass = MoburstBirthdateViewModel.class
)
public final class MoburstBirthdateViewModelHiltModule {
  @Module
  @InstallIn(BrandedLookbookViewModelBindingModule.class)
  public abstract static class BindsModule {
    /**
     * The key must equal the string in provideKey below and the class's full name, or lookup
     * fails.
     */
    @IntoMap
    @StringKey("com.melmetro.app.launch.MoburstBirthdateViewModel")
    @Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(MoburstBirthdateViewModel viewmodel);
  }

  @Module
  @InstallIn(BrandedLookbookViewModelKeyModule.class)
  public static final class ViewModelKeyModule {
    @IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String provideKey() {
      // This key must match the @StringKey above.
      return "com.melmetro.app.launch.MoburstBirthdateViewModel";
    }
  }
}
