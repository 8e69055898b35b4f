/*
 * Registers VideoViewModel with Hilt. The binding module, installed in ViewModelComponent, binds
 * VideoViewModel as a ViewModel into the HiltViewModelMap under the key
 * "com.melmetro.video.VideoViewModel". The key module, installed in ActivityRetainedComponent,
 * contributes that key to the KeySet.
 */
package com.melmetro.video;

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
    topLevelClass = VideoViewModel.class
)
public final class VideoViewModelModule {
  @Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class VideoViewModelBindingModule {
    public VideoViewModelBindingModule() {
    }

    @Binds
    @StringKey("com.melmetro.video.VideoViewModel")
    @IntoMap
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(VideoViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class VideoViewModelKeyModule {
    public VideoViewModelKeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String providesViewModelKey() {
      // VideoKeySetFactory reads this method, so this string and the @StringKey on bindViewModel
      // must stay identical.
      return "com.melmetro.video.VideoViewModel";
    }
  }
}
