package com.melmetro.app.lookbooks;

import androidx.lifecycle.ViewModel;

import bindings.Binds;
import bindings.Module;
import bindings.Provides;
import components.BrandedLookbookViewModelBindingModule;
import components.BrandedLookbookViewModelKeyModule;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import install.InstallIn;
import multibinding.IntoMap;
import multibinding.IntoSet;
import multibinding.StringKey;
import origin.OriginatingClass;

@OriginatingClass(
    topLevelClass = LookbookViewModel.class
)
public final class LookbookViewModelModule {

  @Module
  @InstallIn(BrandedLookbookViewModelBindingModule.class)
  public abstract static class LookbookViewModelBindingModule {
    /**
     * Registers the view model in the Hilt map under its fully qualified class name.
     */
    @IntoMap
    @StringKey("com.melmetro.app.lookbooks.LookbookViewModel")
    @Binds
    @HiltViewModelMap
    public abstract ViewModel bindLookbookViewModel(LookbookViewModel viewModel);
  }

  @Module
  @InstallIn(BrandedLookbookViewModelKeyModule.class)
  public static final class LookbookViewModelClassKeyModule {
    @IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String lookbookViewModelClassName() {
      // Must match the map key above exactly; the key set and the binding map are looked up by the
      // same string.
      return "com.melmetro.app.lookbooks.LookbookViewModel";
    }
  }
}
