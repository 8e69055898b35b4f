/*
 * Exposes, as a Dagger Factory of String, the key "com.melmetro.video.VideoPlayerViewModel" from
 * VideoPlayerViewModelModule.VideoPlayerViewModelKeyModule, with a null check on the provided
 * value. get() and provideKeySet give the same result.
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
public final class VideoPlayerKeySetFactory implements Factory<String> {
  @Override
  public String get() {
    return provideKeySet();
  }

  public static VideoPlayerKeySetFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provideKeySet() {
    return Preconditions.checkNotNullFromProvides(VideoPlayerViewModelModule.VideoPlayerViewModelKeyModule.providesViewModelKey());
  }

  /**
   * The factory holds no state, so every create() call returns the one INSTANCE, which is built
   * when InstanceHolder is first used.
   */
  public static final class InstanceHolder {
    public static final VideoPlayerKeySetFactory INSTANCE = new VideoPlayerKeySetFactory();

    public static VideoPlayerKeySetFactory getInstance() {
      return INSTANCE;
    }
  }
}
