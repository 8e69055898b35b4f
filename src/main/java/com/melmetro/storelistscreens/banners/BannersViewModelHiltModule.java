/*
 * Registers BannersViewModel with Hilt's view-model lookup in two halves. BindsModule puts the
 * instance into the view-model map in ViewModelComponent under its class-name key. KeyModule adds
 * that same key to the key set in ActivityRetainedComponent.
 */
package com.melmetro.storelistscreens.banners;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Module;
import dagger.Provides;

@dagger.hilt.codegen.OriginatingElement(topLevelClass = BannersViewModel.class)
public final class BannersViewModelHiltModule {
  @Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ViewModelComponent.class)
  public abstract static class BindsModule {
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.storelistscreens.banners.BannersViewModel")
    @dagger.Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(BannersViewModel vm);
  }

  @Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
  public static final class KeyModule {
    @dagger.multibindings.IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Must equal the StringKey on bindViewModel character for character, or the key set and the
      // map stop lining up.
      return "com.melmetro.storelistscreens.banners.BannersViewModel";
    }
  }
}
