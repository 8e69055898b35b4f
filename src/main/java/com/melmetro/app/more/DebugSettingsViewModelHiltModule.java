/*
 * Registers DebugSettingsViewModel with Hilt's ViewModel lookup through two modules.
 * ViewModelKeyProvider adds the class-name key to the key set in the activity-retained component.
 * ViewModelBindsModule puts the instance into the string-keyed ViewModel map in the ViewModel
 * component.
 */
package com.melmetro.app.more;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = DebugSettingsViewModel.class
)
public final class DebugSettingsViewModelHiltModule {
  @dagger.Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
  public static final class ViewModelKeyProvider {
    @dagger.multibindings.IntoSet
    @dagger.Provides
    @HiltViewModelMap.KeySet
    public static String viewModelKey() {
      // Must stay identical to the StringKey on bindViewModel below, or the key in the set would
      // point at no map entry.
      return "com.melmetro.app.more.DebugSettingsViewModel";
    }
  }

  @dagger.Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ViewModelComponent.class)
  public abstract static class ViewModelBindsModule {
    @dagger.Binds
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.app.more.DebugSettingsViewModel")
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(DebugSettingsViewModel vm);
  }
}
