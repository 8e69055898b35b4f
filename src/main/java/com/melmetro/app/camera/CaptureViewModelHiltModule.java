package com.melmetro.app.camera;

import androidx.lifecycle.ViewModel;

import bindings.Binds;
import bindings.Provides;
import bindings.StringKey;

import components.BrandedLookbookViewModelBindingModule;
import components.BrandedLookbookViewModelKeyModule;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import injection.IntoMap;
import injection.IntoSet;
import injection.Module;

import install.InstallIn;

import origin.OriginatingClass;

@OriginatingClass(
    topLevelClass = CaptureViewModel.class
)
public final class CaptureViewModelHiltModule {
  @Module
  @InstallIn(BrandedLookbookViewModelBindingModule.class)
  public abstract static class BindingModule {
    /**
     * The map key must equal the string returned by provide, or the view model cannot be found by
     * key.
     */
    @Binds
    @StringKey("com.melmetro.app.camera.CaptureViewModel")
    @IntoMap
    @HiltViewModelMap
    public abstract ViewModel bind(CaptureViewModel vm);
  }

  @Module
  @InstallIn(BrandedLookbookViewModelKeyModule.class)
  public static final class CaptureViewModelKeyModule_ProvideFactory {
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must match the map key used in BindingModule.
      return "com.melmetro.app.camera.CaptureViewModel";
    }
  }
}
