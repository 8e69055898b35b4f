/*
 * Registers VideoPlayerViewModel with Hilt in two halves. A binding module in ViewModelComponent
 * puts the view model into the HiltViewModelMap under its fully qualified class-name key. A key
 * module in ActivityRetainedComponent adds that same key to the HiltViewModelMap key set.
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
    topLevelClass = VideoPlayerViewModel.class
)
public final class VideoPlayerViewModelModule {
  @Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class VideoPlayerViewModelBindingModule {
    public VideoPlayerViewModelBindingModule() {
    }

    @Binds
    @StringKey("com.melmetro.video.VideoPlayerViewModel")
    @IntoMap
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(VideoPlayerViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class VideoPlayerViewModelKeyModule {
    public VideoPlayerViewModelKeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String providesViewModelKey() {
      // This must equal the @StringKey on bindViewModel exactly, so moving or renaming
      // VideoPlayerViewModel means changing both strings.
      return "com.melmetro.video.VideoPlayerViewModel";
    }
  }
}
