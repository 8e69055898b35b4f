/*
 * Builds NearbyViewModel from a StoreListRepository, a RemoteConfig and a VideoEventListener, each
 * held as a Provider. create stores the providers. Each get resolves all three at that moment and
 * hands them to newInstance, which calls the constructor, so every get returns a fresh view model.
 */
package com.melmetro.storelistscreens;

import config.RemoteConfig;

import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import app.enums.VideoEventListener;

@dagger.internal.DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class NearbyViewModelFactory implements Factory<NearbyViewModel> {
  public final Provider<StoreListRepository> repositoryProvider;

  /**
   * Supplies the RemoteConfig, despite its name.
   */
  public final Provider<RemoteConfig> nearbyProvider;

  /**
   * Supplies the VideoEventListener.
   */
  public final Provider<VideoEventListener> nearbyConfigProvider;

  public NearbyViewModelFactory(Provider<StoreListRepository> repositoryProvider,
      Provider<RemoteConfig> nearbyProvider,
      Provider<VideoEventListener> nearbyConfigProvider) {
    this.repositoryProvider = repositoryProvider;
    this.nearbyProvider = nearbyProvider;
    this.nearbyConfigProvider = nearbyConfigProvider;
  }

  @Override
  public NearbyViewModel get() {
    // The repository comes from StoreListRepositoryFactory's binding, so each resolution may build
    // a repository unless its binding is scoped.
    return newInstance(repositoryProvider.get(), nearbyProvider.get(), nearbyConfigProvider.get());
  }

  public static NearbyViewModelFactory create(Provider<StoreListRepository> repositoryProvider,
      Provider<RemoteConfig> nearbyProvider,
      Provider<VideoEventListener> nearbyConfigProvider) {
    return new NearbyViewModelFactory(repositoryProvider, nearbyProvider, nearbyConfigProvider);
  }

  public static NearbyViewModel newInstance(StoreListRepository storeListRepository,
      RemoteConfig remoteConfig, VideoEventListener videoEventListener) {
    return new NearbyViewModel(storeListRepository, remoteConfig, videoEventListener);
  }
}
