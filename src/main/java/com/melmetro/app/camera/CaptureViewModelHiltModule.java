/*
 * Registers CaptureViewModel with Hilt's view model lookup. BindingModule binds it into a
 * string-keyed map in the view model component. The key module adds the same class-name string to
 * a key set in the activity-retained component. Both strings must match for the view model to be
 * found.
 */
package com.melmetro.app.camera;

import androidx.lifecycle.ViewModel;


import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;



import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement(
    topLevelClass = CaptureViewModel.class
)
public final class CaptureViewModelHiltModule {
  @dagger.Module
  @dagger.hilt.InstallIn(ViewModelComponent.class)
  public abstract static class BindingModule {
    @dagger.Binds
    @dagger.multibindings.StringKey("com.melmetro.app.camera.CaptureViewModel")
    @dagger.multibindings.IntoMap
    @HiltViewModelMap
    public abstract ViewModel bind(CaptureViewModel vm);
  }

  @dagger.Module
  @dagger.hilt.InstallIn(ActivityRetainedComponent.class)
  public static final class CaptureViewModelKeyModule_ProvideFactory {
    @dagger.Provides
    @dagger.multibindings.IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must equal the StringKey on the binding above.
      return "com.melmetro.app.camera.CaptureViewModel";
    }
  }
}
