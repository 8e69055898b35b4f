/*
 * Registers FourSquareDebugViewModel for view model lookup. The binding module maps the view
 * model's class name to the instance in the view model component. The key module adds the same
 * name to the key set in the activity-retained component.
 */
package com.melmetro.app.location.foursquare;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

@dagger.hilt.codegen.OriginatingElement(topLevelClass = FourSquareDebugViewModel.class)
public final class FourSquareDebugViewModelModule {
  @dagger.Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ViewModelComponent.class)
  public abstract static class FourSquareDebugViewModelBindingModule {
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.app.location.foursquare.FourSquareDebugViewModel")
    @dagger.Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(FourSquareDebugViewModel vmodel);
  }

  @dagger.Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
  public static final class FourSquareDebugViewModelKeyModule {
    @dagger.multibindings.IntoSet
    @dagger.Provides
    @HiltViewModelMap.KeySet
    public static String viewModelKey() {
      // Must stay identical to the StringKey on bindViewModel, because the key set and the map are
      // joined by this exact string.
      return "com.melmetro.app.location.foursquare.FourSquareDebugViewModel";
    }
  }
}
