/*
 * Links StoreListSearchViewModel into Hilt's view-model lookup. BindsModule, in
 * ViewModelComponent, places the instance in the view-model map keyed by its fully qualified class
 * name. KeyModule, in ActivityRetainedComponent, adds that same name to the key set.
 */
package com.melmetro.storelistscreens.search;

import androidx.lifecycle.ViewModel;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.ViewModelComponent;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Module;
import dagger.Provides;

@dagger.hilt.codegen.OriginatingElement(topLevelClass = StoreListSearchViewModel.class)
public final class StoreListSearchViewModelHiltModule {
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.storelistscreens.search.StoreListSearchViewModel")
    @dagger.Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(StoreListSearchViewModel vm);
  }

  @Module
  @InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
  public static final class KeyModule {
    @dagger.multibindings.IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Must stay identical to the StringKey on bindViewModel; otherwise the key set names an
      // entry the map does not hold.
      return "com.melmetro.storelistscreens.search.StoreListSearchViewModel";
    }
  }
}
