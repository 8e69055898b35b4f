package com.melmetro.app.launch;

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

/**
 * Hilt view model module for MoburstGetStartedViewModel; the string key must match the class name
 * exactly.
 */
@OriginatingElement(
    topLevelClass = MoburstGetStartedViewModel.class
)
public final class GetStartedViewModelModule {

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class GetStartedClassNameProvider {

    /**
     * Adds the class name to the set Hilt uses to know which view models it can create.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String classNameString() {
      return "com.melmetro.app.launch.MoburstGetStartedViewModel";
    }
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class GetStartedViewModelBinding {

    /**
     * Maps the same class name to the instance, so the two strings must stay identical.
     */
    @Binds
    @IntoMap
    @StringKey(
        "com.melmetro.app.launch.MoburstGetStartedViewModel"
    )
    @HiltViewModelMap
    public abstract ViewModel bind(MoburstGetStartedViewModel vm);
  }
}
