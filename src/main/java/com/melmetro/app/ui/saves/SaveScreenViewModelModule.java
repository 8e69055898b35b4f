/*
 * Registers SaveScreenViewModel with Hilt through two modules. One adds the class-name key to the
 * key set in the activity-retained component. The other binds the view model into the view model
 * map in the view model component under the same string. Hilt relies on the two strings matching
 * when it pairs a key with its binding.
 */
package com.melmetro.app.ui.saves;

import androidx.lifecycle.ViewModel;

import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.InstallIn;
import dagger.Binds;
import dagger.Module;
import dagger.Provides;

@OriginatingElement(
    topLevelClass = SaveScreenViewModel.class
)
public final class SaveScreenViewModelModule {
  @Module
  @InstallIn({ActivityRetainedComponent.class})
  public static final class SaveScreenViewModelKey {
    @Provides
    @HiltViewModelMap.KeySet
    @dagger.multibindings.IntoSet
    public static String provideViewModelKey() {
      // Must equal the dagger.multibindings.StringKey on bindViewModel below.
      return "com.melmetro.app.ui.saves.SaveScreenViewModel";
    }
  }

  @Module
  @InstallIn({ViewModelComponent.class})
  public abstract static class SaveScreenViewModelBindings {
    @Binds
    @HiltViewModelMap
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.app.ui.saves.SaveScreenViewModel")
    public abstract ViewModel bindViewModel(SaveScreenViewModel viewModel);
  }
}
