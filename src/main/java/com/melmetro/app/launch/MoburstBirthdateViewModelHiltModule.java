/*
 * Registers MoburstBirthdateViewModel with Hilt's view model map. BindsModule puts the view model
 * into a string-keyed ViewModel map in the view model component. ViewModelKeyModule adds the same
 * class-name string to a key set in the activity-retained component. The two literals must stay
 * identical, or the key set and the map entry will not line up.
 */
package com.melmetro.app.launch;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Binds;
import dagger.Module;
import dagger.Provides;

@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = MoburstBirthdateViewModel.class
)
public final class MoburstBirthdateViewModelHiltModule {
  @Module
  @dagger.hilt.InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.app.launch.MoburstBirthdateViewModel")
    @Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(MoburstBirthdateViewModel viewmodel);
  }

  @Module
  @dagger.hilt.InstallIn(ActivityRetainedComponent.class)
  public static final class ViewModelKeyModule {
    @dagger.multibindings.IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String provideKey() {
      // This key must match the @dagger.multibindings.StringKey above.
      return "com.melmetro.app.launch.MoburstBirthdateViewModel";
    }
  }
}
