/*
 * Registers MoburstGetStartedViewModel with Hilt in two parts. GetStartedClassNameProvider adds
 * its class name to the HiltViewModelMap key set in the activity-retained component.
 * GetStartedViewModelBinding binds an injected instance into the ViewModel map in the ViewModel
 * component.
 */
package com.melmetro.app.launch;

import androidx.lifecycle.ViewModel;



import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;



@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = MoburstGetStartedViewModel.class
)
public final class GetStartedViewModelModule {

  @Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
  public static final class GetStartedClassNameProvider {

    @Provides
    @dagger.multibindings.IntoSet
    @HiltViewModelMap.KeySet
    public static String classNameString() {
      // Must equal the StringKey below, because the key set entry and the map key name the same
      // ViewModel.
      return "com.melmetro.app.launch.MoburstGetStartedViewModel";
    }
  }

  @Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ViewModelComponent.class)
  public abstract static class GetStartedViewModelBinding {

    @Binds
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey(
        "com.melmetro.app.launch.MoburstGetStartedViewModel"
    )
    @HiltViewModelMap
    public abstract ViewModel bind(MoburstGetStartedViewModel vm);
  }
}
