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
 * Hilt view model module for MoburstSignInViewModel; the set entry and the map key must carry the
 * same class name.
 */
@OriginatingElement(
    topLevelClass = MoburstSignInViewModel.class
)
public final class SignInViewModelModule {

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class SignInClassNameProvider {

    /**
     * Lets Hilt know MoburstSignInViewModel is one of the view models it can create.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String classNameString() {
      return "com.melmetro.app.launch.MoburstSignInViewModel";
    }
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class SignInViewModelBinding {

    /**
     * Key text must equal the name given by classNameString.
     */
    @Binds
    @IntoMap
    @StringKey(
        "com.melmetro.app.launch.MoburstSignInViewModel"
    )
    @HiltViewModelMap
    public abstract ViewModel bind(MoburstSignInViewModel vm);
  }
}
