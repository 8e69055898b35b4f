/*
 * Hooks PromoUnitsViewModel into Hilt's view-model lookup. BindsModule, installed in
 * ViewModelComponent, adds the instance to the view-model map under its class-name key. KeyModule,
 * installed in ActivityRetainedComponent, adds the same string to the key set, so the two modules
 * must agree on that string.
 */
package com.melmetro.storelistscreens.promounits;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.components.ViewModelComponent;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Module;
import dagger.Provides;

@dagger.hilt.codegen.OriginatingElement(topLevelClass = PromoUnitsViewModel.class)
public final class PromoUnitsViewModelHiltModule {
  @Module
  @dagger.hilt.InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.storelistscreens.promounits.PromoUnitsViewModel")
    @dagger.Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(PromoUnitsViewModel vm);
  }

  @Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
  public static final class KeyModule {
    @dagger.multibindings.IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Kept identical to the StringKey on bindViewModel so the key set and the map refer to the
      // same entry.
      return "com.melmetro.storelistscreens.promounits.PromoUnitsViewModel";
    }
  }
}
