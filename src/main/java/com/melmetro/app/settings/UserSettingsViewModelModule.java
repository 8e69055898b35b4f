/*
 * Registers UserSettingsViewModel with Hilt's view-model machinery in two parts.
 * ViewModelBindingModule puts the view model into a string-keyed map of ViewModel bindings in the
 * view-model component. ViewModelKeyModule adds the same string to the key set in the
 * activity-retained component, and HiltViewModelKeySetFactory reads that key through
 * provideViewModelKey.
 */
package com.melmetro.app.settings;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;



@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = UserSettingsViewModel.class
)
public final class UserSettingsViewModelModule {
  @dagger.Module
  @dagger.hilt.InstallIn(ViewModelComponent.class)
  public abstract static class ViewModelBindingModule {
    @dagger.Binds
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.app.settings.UserSettingsViewModel")
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(UserSettingsViewModel vm);
  }

  @dagger.Module
  @dagger.hilt.InstallIn(ActivityRetainedComponent.class)
  public static final class ViewModelKeyModule {
    @dagger.Provides
    @dagger.multibindings.IntoSet
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Must stay identical to the dagger.multibindings.StringKey above, since the key set gates which map entries are
      // used.
      return "com.melmetro.app.settings.UserSettingsViewModel";
    }
  }
}
