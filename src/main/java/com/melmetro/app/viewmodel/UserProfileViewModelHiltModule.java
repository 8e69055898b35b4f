package com.melmetro.app.viewmodel;

import androidx.lifecycle.ViewModel;

import codegen.OriginatingElement;
import components.ActivityRetainedComponent;
import components.ViewModelComponent;
import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import hilt.InstallIn;
import multibindings.IntoMap;
import multibindings.IntoSet;
import multibindings.StringKey;

@OriginatingElement(
    topLevelClass = UserProfileViewModel.class
)
public final class UserProfileViewModelHiltModule {

  /**
   * Puts the view model into the Hilt view model map under its class name.
   */
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class ViewModelBindsModule {

    @Binds
    @IntoMap
    @StringKey("com.melmetro.app.viewmodel.UserProfileViewModel")
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(UserProfileViewModel viewModel);
  }

  /**
   * Adds the same key to the key set in the retained-activity scope, so Hilt can tell the view
   * model is injectable.
   */
  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class ViewModelKeyModule {

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      return "com.melmetro.app.viewmodel.UserProfileViewModel";
    }
  }
}
