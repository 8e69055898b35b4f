package com.melmetro.app.jwtpoc;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;

import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;


/**
 * Registers {@link JwtPocViewModel} in the view model key set and view model map.
 */
@SuppressWarnings({
    "nullness:type.argument",
    "nullness:initialization.field.uninitialized"
})
@OriginatingElement(
        topLevelClass = JwtPocViewModel.class
)
public final class JwtPocViewModelModule {

  // Contributes the view model key to the key set, which marks which view models this component
  // can create.
  @Module
  @dagger.hilt.InstallIn( {
          ActivityRetainedComponent.class
  })
  public static final class ViewModelKeyModule {
    @dagger.multibindings.IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Must match the @dagger.multibindings.StringKey of the binding below, or the view model map lookup fails.
      return "com.melmetro.app.jwtpoc.JwtPocViewModel";
    }
  }

  @Module
  @dagger.hilt.InstallIn( {
          ViewModelComponent.class
  })
  public abstract static class ViewModelBindingModule {
    // The map key is the fully qualified class name, the same string as the key set entry.
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.app.jwtpoc.JwtPocViewModel")
    @Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(
        JwtPocViewModel viewModel);
  }
}
