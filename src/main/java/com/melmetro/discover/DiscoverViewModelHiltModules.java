/*
 * Registers DiscoverViewModel with Hilt's view model support through two modules. One adds its key
 * to the key set in the activity-retained component. The other binds the view model into the view
 * model map under the same key.
 */
package com.melmetro.discover;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

@OriginatingElement(
    topLevelClass = DiscoverViewModel.class
)
public final class DiscoverViewModelHiltModules {
  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class DiscoverViewModelKeyModule {
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provideKey() {
      // Must stay identical to the StringKey on bindViewModel, because the key set entry and the
      // map entry are matched by this string.
      return "com.melmetro.discover.DiscoverViewModel";
    }
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class DiscoverViewModelBindingModule {
    @Binds
    @IntoMap
    @StringKey("com.melmetro.discover.DiscoverViewModel")
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(DiscoverViewModel vm);
  }
}
