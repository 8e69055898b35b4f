/*
 * Registers the view model with Hilt's view model lookup in two matching halves.
 * ViewModelBindingModule puts the injected instance into a string-keyed map inside
 * ViewModelComponent. ViewModelKeyModule adds the same string to a key set in
 * ActivityRetainedComponent. The lookup finds the view model only when both halves carry an
 * identical key.
 */
package com.melmetro.app.lookbooks.brandedLookbookV2;

import androidx.lifecycle.ViewModel;


import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;




@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = BrandedLookbookViewModel.class
)
public final class BrandedLookbookViewModelHiltModule {
  @dagger.Module
  @dagger.hilt.InstallIn({ViewModelComponent.class})
  public abstract static class ViewModelBindingModule {
    // @Binds maps the key, the class's fully qualified name, straight to the injected view model
    // without writing a factory method.
    @dagger.Binds
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookViewModel")
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(BrandedLookbookViewModel vm);
  }

  @dagger.Module
  @dagger.hilt.InstallIn({ActivityRetainedComponent.class})
  public static final class ViewModelKeyModule {
    // Adds the class name to the key set. It has to stay identical to the @dagger.multibindings.StringKey above.
    @dagger.Provides
    @dagger.multibindings.IntoSet
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      return "com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookViewModel";
    }
  }
}
