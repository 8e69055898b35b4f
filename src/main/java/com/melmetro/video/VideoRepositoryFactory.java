/*
 * Creates AutoPlayGate objects for Dagger from three providers: the data store, RemoteConfig and a
 * VideoPlaybackConfig. get() asks each provider once, in that order, and passes the results to
 * newInstance, which calls the AutoPlayGate constructor. create is a static wrapper around the
 * constructor.
 */
package com.melmetro.video;

import config.RemoteConfig;

import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import connectivity.VideoPlaybackConfig;

/**
 * The produced type is AutoPlayGate, which VideoPlayerViewModelFactory takes as its last
 * dependency. The empty ScopeMetadata means every get() builds a new gate.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class VideoRepositoryFactory implements Factory<AutoPlayGate> {
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public final Provider<RemoteConfig> trackerProvider;

  public final Provider<VideoPlaybackConfig> configProvider;

  public VideoRepositoryFactory(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<RemoteConfig> trackerProvider, Provider<VideoPlaybackConfig> configProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.trackerProvider = trackerProvider;
    this.configProvider = configProvider;
  }

  @Override
  public AutoPlayGate get() {
    return newInstance(dataStoreProvider.get(), trackerProvider.get(), configProvider.get());
  }

  public static VideoRepositoryFactory create(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<RemoteConfig> trackerProvider, Provider<VideoPlaybackConfig> configProvider) {
    return new VideoRepositoryFactory(dataStoreProvider, trackerProvider, configProvider);
  }

  public static AutoPlayGate newInstance(MelmetroDataStore dataStore, RemoteConfig tracker,
      VideoPlaybackConfig config) {
    return new AutoPlayGate(dataStore, tracker, config);
  }
}
