package com.melmetro.app.ui.saves;

import androidx.lifecycle.ViewModel;

import codegen.OriginatingClass;
import components.BrandedLookbookViewModelBindingModule;
import components.BrandedLookbookViewModelKeyModule;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import installation.InstallIn;
import modules.Binds;
import modules.Module;
import modules.Provides;
import multibindings.IntoMap;
import multibindings.IntoSet;
import multibindings.StringKey;

/**
 * Registers SaveScreenViewModel with Hilt's view model map. The key string in both modules must
 * match exactly, since the key set and the binding map are looked up by it.
 */
@OriginatingClass(
    topLevelClass = SaveScreenViewModel.class
)
public final class SaveScreenViewModelModule {
  @Module
  @InstallIn({BrandedLookbookViewModelKeyModule.class})
  public static final class SaveScreenViewModelKey {
    @Provides
    @HiltViewModelMap.KeySet
    @IntoSet
    public static String provideViewModelKey() {
      // Must equal the StringKey on bindViewModel below.
      return "com.melmetro.app.ui.saves.SaveScreenViewModel";
    }
  }

  @Module
  @InstallIn({BrandedLookbookViewModelBindingModule.class})
  public abstract static class SaveScreenViewModelBindings {
    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("com.melmetro.app.ui.saves.SaveScreenViewModel")
    public abstract ViewModel bindViewModel(SaveScreenViewModel viewModel);
  }
}
