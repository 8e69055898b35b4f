/*
 * Creates OnlineViewModel instances from four dependencies: a StoreListRepository, a
 * VirtualStoreListingDao, a RemoteConfig and a VideoEventListener, each reached through its own
 * provider field. The constructor and create only store the providers, and nothing is resolved
 * until get(). get() asks every provider for a value and routes the results through newInstance,
 * the one place the view model constructor is called. Nothing is cached here, so two get() calls
 * produce two distinct view models. Whether their dependencies are shared depends on how those
 * bindings are scoped.
 */
package com.melmetro.storelistscreens.online;

import com.melmetro.storelistscreens.StoreListRepository;

import config.RemoteConfig;

import app.cache.VirtualStoreListingDao;
import app.enums.VideoEventListener;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class OnlineViewModelFactory implements Factory<OnlineViewModel> {
  public final Provider<StoreListRepository> storeListRepositoryProvider;

  public final Provider<VirtualStoreListingDao> virtualStoreListingDaoProvider;

  public final Provider<RemoteConfig> remoteConfigProvider;

  public final Provider<VideoEventListener> videoEventListenerProvider;

  public OnlineViewModelFactory(Provider<StoreListRepository> storeListRepositoryProvider,
      Provider<VirtualStoreListingDao> virtualStoreListingDaoProvider,
      Provider<RemoteConfig> remoteConfigProvider,
      Provider<VideoEventListener> videoEventListenerProvider) {
    this.storeListRepositoryProvider = storeListRepositoryProvider;
    this.virtualStoreListingDaoProvider = virtualStoreListingDaoProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.videoEventListenerProvider = videoEventListenerProvider;
  }

  @Override
  public OnlineViewModel get() {
    // Each provider is resolved on every call, so a dependency is obtained only when a view model
    // is actually requested; the order follows the constructor's parameters.
    return newInstance(storeListRepositoryProvider.get(), virtualStoreListingDaoProvider.get(), remoteConfigProvider.get(), videoEventListenerProvider.get());
  }

  public static OnlineViewModelFactory create(
      Provider<StoreListRepository> storeListRepositoryProvider,
      Provider<VirtualStoreListingDao> virtualStoreListingDaoProvider,
      Provider<RemoteConfig> remoteConfigProvider,
      Provider<VideoEventListener> videoEventListenerProvider) {
    return new OnlineViewModelFactory(storeListRepositoryProvider, virtualStoreListingDaoProvider, remoteConfigProvider, videoEventListenerProvider);
  }

  public static OnlineViewModel newInstance(StoreListRepository storeListRepository,
      VirtualStoreListingDao virtualStoreListingDao, RemoteConfig remoteConfig,
      VideoEventListener videoEventListener) {
    return new OnlineViewModel(storeListRepository, virtualStoreListingDao, remoteConfig, videoEventListener);
  }
}
