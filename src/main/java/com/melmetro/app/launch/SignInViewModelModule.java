/*
 * Registers MoburstSignInViewModel with Hilt in two parts. SignInClassNameProvider adds its class
 * name to the HiltViewModelMap key set in the activity-retained component. SignInViewModelBinding
 * binds an injected instance into the ViewModel map in the ViewModel component.
 */
package com.melmetro.app.launch;

import androidx.lifecycle.ViewModel;



import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;



@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = MoburstSignInViewModel.class
)
public final class SignInViewModelModule {

  @Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
  public static final class SignInClassNameProvider {

    @Provides
    @dagger.multibindings.IntoSet
    @HiltViewModelMap.KeySet
    public static String classNameString() {
      // Must match the StringKey on the binding below, so the key set entry and the map entry
      // refer to one ViewModel.
      return "com.melmetro.app.launch.MoburstSignInViewModel";
    }
  }

  @Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ViewModelComponent.class)
  public abstract static class SignInViewModelBinding {

    @Binds
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey(
        "com.melmetro.app.launch.MoburstSignInViewModel"
    )
    @HiltViewModelMap
    public abstract ViewModel bind(MoburstSignInViewModel vm);
  }
}
