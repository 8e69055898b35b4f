/*
 * Registers StoreListDebugViewModel with Hilt in two halves. Its class name joins the key set in
 * ActivityRetainedComponent, and the binding module maps the same name to the instance in
 * ViewModelComponent.
 */
package com.melmetro.storelistscreens;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = StoreListDebugViewModel.class
)
public final class StoreListDebugViewModelModule {

  @dagger.Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
  public static final class StoreListDebugViewModelKeyModule {
    @dagger.multibindings.IntoSet
    @dagger.Provides
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Must stay identical to the StringKey on bindViewModel so the key set and the map refer to
      // one entry.
      return "com.melmetro.storelistscreens.StoreListDebugViewModel";
    }
  }

  @dagger.Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ViewModelComponent.class)
  public static abstract class StoreListDebugViewModelBindingModule {
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.storelistscreens.StoreListDebugViewModel")
    @dagger.Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(StoreListDebugViewModel storeListDebugViewModel);
  }
}
