/*
 * Registers LookbookViewModel for Hilt's view model lookup. One module binds the instance into a
 * string-keyed ViewModel map in the ViewModel component. The other adds the same class name to a
 * key set in the activity-retained component. Both strings must equal the class's full name, so
 * renaming or moving the class means updating both.
 */
package com.melmetro.app.lookbooks;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement(
    topLevelClass = LookbookViewModel.class
)
public final class LookbookViewModelModule {

  @dagger.Module
  @dagger.hilt.InstallIn(ViewModelComponent.class)
  public abstract static class LookbookViewModelBindingModule {
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.app.lookbooks.LookbookViewModel")
    @dagger.Binds
    @HiltViewModelMap
    public abstract ViewModel bindLookbookViewModel(LookbookViewModel viewModel);
  }

  @dagger.Module
  @dagger.hilt.InstallIn(ActivityRetainedComponent.class)
  public static final class LookbookViewModelClassKeyModule {
    @dagger.multibindings.IntoSet
    @dagger.Provides
    @HiltViewModelMap.KeySet
    public static String lookbookViewModelClassName() {
      return "com.melmetro.app.lookbooks.LookbookViewModel";
    }
  }
}
