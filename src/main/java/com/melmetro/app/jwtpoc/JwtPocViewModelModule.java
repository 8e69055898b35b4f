package com.melmetro.app.jwtpoc;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import app.gcm.Binds;
import app.gcm.Module;
import app.gcm.Provides;

import hilt.InstallIn;
import hiltcodegen.OriginatingClass;
import hiltcomponents.BrandedLookbookViewModelBindingModule;
import hiltcomponents.BrandedLookbookViewModelKeyModule;

import multibindings.IntoMap;
import multibindings.IntoSet;
import multibindings.StringKey;

/**
 * Registers {@link JwtPocViewModel} in the view model key set and view model map.
 */
@SuppressWarnings({
    "nullness:type.argument",
    "nullness:initialization.field.uninitialized"
})
@OriginatingClass(
        topLevelClass = JwtPocViewModel.class
)
public final class JwtPocViewModelModule {

  // Contributes the view model key to the key set, which marks which view models this component
  // can create.
  @Module
  @InstallIn( {
          BrandedLookbookViewModelKeyModule.class
  })
  public static final class ViewModelKeyModule {
    @IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Must match the @StringKey of the binding below, or the view model map lookup fails.
      return "com.melmetro.app.jwtpoc.JwtPocViewModel";
    }
  }

  @Module
  @InstallIn( {
          BrandedLookbookViewModelBindingModule.class
  })
  public abstract static class ViewModelBindingModule {
    // The map key is the fully qualified class name, the same string as the key set entry.
    @IntoMap
    @StringKey("com.melmetro.app.jwtpoc.JwtPocViewModel")
    @Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(
        JwtPocViewModel viewModel);
  }
}
