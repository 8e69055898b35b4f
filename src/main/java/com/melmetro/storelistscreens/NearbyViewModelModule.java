/*
 * Registers NearbyViewModel with Hilt in two halves. Its class name joins the key set in
 * ActivityRetainedComponent, and the binding module maps that same name to the view model in
 * ViewModelComponent.
 */
package com.melmetro.storelistscreens;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = NearbyViewModel.class
)
public final class NearbyViewModelModule {

  @dagger.Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
  public static final class NearbyViewModelKeyModule {
    @dagger.multibindings.IntoSet
    @dagger.Provides
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Must equal the StringKey on bindViewModel, or the key set and the map name different
      // entries.
      return "com.melmetro.storelistscreens.NearbyViewModel";
    }
  }

  @dagger.Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ViewModelComponent.class)
  public static abstract class NearbyViewModelBindingModule {
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.storelistscreens.NearbyViewModel")
    @dagger.Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(NearbyViewModel nearbyViewModel);
  }
}
