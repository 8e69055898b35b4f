package com.melmetro.app.lookbooks.brandedLookbookV2;

import androidx.lifecycle.ViewModel;

import codegen.OriginatingElement;

import components.BrandedLookbookViewModelBindingModule;
import components.BrandedLookbookViewModelKeyModule;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import inject.Binds;
import inject.Module;
import inject.Provides;

import install.InstallIn;

import multibindings.IntoMap;
import multibindings.IntoSet;
import multibindings.StringKey;

/**
 * Groups the two modules that register the view model with Hilt's view model map. Both must use
 * the same fully qualified class name as the key.
 */
@OriginatingElement(
    topLevelClass = BrandedLookbookViewModel.class
)
public final class BrandedLookbookViewModelHiltModule {
  @Module
  @InstallIn({BrandedLookbookViewModelBindingModule.class})
  public abstract static class ViewModelBindingModule {
    // Places the view model in the map under its class name. This string must match
    // provideViewModelKey() exactly, or the view model will not be found when requested.
    @Binds
    @IntoMap
    @StringKey("com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookViewModel")
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(BrandedLookbookViewModel vm);
  }

  @Module
  @InstallIn({BrandedLookbookViewModelKeyModule.class})
  public static final class ViewModelKeyModule {
    // Adds the class name to the key set. It has to stay identical to the @StringKey above.
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      return "com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookViewModel";
    }
  }
}
