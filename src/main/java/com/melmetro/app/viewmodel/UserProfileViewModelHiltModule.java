/*
 * Registers UserProfileViewModel with Hilt so it can be created through the ViewModel factory. One
 * module binds the instance into the HiltViewModelMap under its fully qualified class name in the
 * ViewModelComponent. The other adds that same name to the key set in the
 * ActivityRetainedComponent. The two strings must stay identical, or the key set and the map will
 * not match.
 */
package com.melmetro.app.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = UserProfileViewModel.class
)
public final class UserProfileViewModelHiltModule {

  @Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ViewModelComponent.class)
  public abstract static class ViewModelBindsModule {

    /**
     * This map key string must equal the key returned by provideViewModelKey below.
     */
    @Binds
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.app.viewmodel.UserProfileViewModel")
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(UserProfileViewModel viewModel);
  }

  @Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
  public static final class ViewModelKeyModule {

    @Provides
    @dagger.multibindings.IntoSet
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      return "com.melmetro.app.viewmodel.UserProfileViewModel";
    }
  }
}
