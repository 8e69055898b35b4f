/*
 * Exposes, as a Dagger Factory of String, the view-model key contributed by
 * VideoViewModelModule.VideoViewModelKeyModule, which is "com.melmetro.video.VideoViewModel".
 * get() and the static provideKeySet return that same value.
 */
package com.melmetro.video;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@ScopeMetadata
public final class VideoKeySetFactory implements Factory<String> {
  @Override
  public String get() {
    return provideKeySet();
  }

  public static VideoKeySetFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provideKeySet() {
    // checkNotNullFromProvides throws if the @Provides method returns null, so a null key never
    // reaches the key set.
    return Preconditions.checkNotNullFromProvides(VideoViewModelModule.VideoViewModelKeyModule.providesViewModelKey());
  }

  public static final class InstanceHolder {
    public static final VideoKeySetFactory INSTANCE = new VideoKeySetFactory();

    public static VideoKeySetFactory getInstance() {
      return INSTANCE;
    }
  }
}
