/*
 * Registers OnlineViewModel with Hilt's view-model lookup. BindsModule binds the instance into the
 * map in ViewModelComponent under its fully qualified class name. KeyModule contributes that name
 * to the key set in ActivityRetainedComponent.
 */
package com.melmetro.storelistscreens.online;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Provides;

@dagger.hilt.codegen.OriginatingElement(topLevelClass = OnlineViewModel.class)
public final class OnlineViewModelHiltModule {
  @dagger.Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ViewModelComponent.class)
  public abstract static class BindsModule {
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.storelistscreens.online.OnlineViewModel")
    @dagger.Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(OnlineViewModel vm);
  }

  @dagger.Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
  public static final class KeyModule {
    @dagger.multibindings.IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Has to match the StringKey on bindViewModel exactly; a mismatch leaves the key set and the
      // map out of step.
      return "com.melmetro.storelistscreens.online.OnlineViewModel";
    }
  }
}
