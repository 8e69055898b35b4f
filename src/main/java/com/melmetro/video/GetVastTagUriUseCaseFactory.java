/*
 * Supplies GetVastTagUriUseCase objects to Dagger from eight stored providers, including a
 * LocationRepository. Each get() asks every provider for one value in constructor-parameter order
 * and passes the values to newInstance, which calls the use case constructor. create only wraps
 * the constructor. newInstance lets a caller that already holds all eight objects build the use
 * case without providers.
 */
package com.melmetro.video;

import config.RemoteConfig;

import com.melmetro.common.location.LocationRepository;
import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.network.TokenSource;
import com.melmetro.network.DeviceInfo2;
import com.melmetro.network.api.MelmetroServiceV2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * The IoDispatcher qualifier marks one dependency as needing that qualified binding. The empty
 * ScopeMetadata means nothing is cached, so every get() yields a new use case.
 */
@ScopeMetadata
@QualifierMetadata("com.melmetro.common.coroutines.IoDispatcher")
@DaggerGenerated
public final class GetVastTagUriUseCaseFactory implements Factory<GetVastTagUriUseCase> {
  public final Provider<MelmetroServiceV2> serviceProvider;

  public final Provider<MelmetroDataStore> dataStoreProvider;

  /**
   * The LocationRepository sits third, between the data store and VideoRemoteSource, and the
   * constructor, create, get() and newInstance all keep that position. Reordering must therefore
   * be done in all four and in the GetVastTagUriUseCase constructor together.
   */
  public final Provider<LocationRepository> locationProvider;

  public final Provider<VideoRemoteSource> requestScopeProvider;

  public final Provider<RemoteConfig> trackerProvider;

  public final Provider<TokenSource> executorProvider;

  public final Provider<DeviceInfo2> parserProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public GetVastTagUriUseCaseFactory(Provider<MelmetroServiceV2> serviceProvider,
      Provider<MelmetroDataStore> dataStoreProvider, Provider<LocationRepository> locationProvider,
      Provider<VideoRemoteSource> requestScopeProvider, Provider<RemoteConfig> trackerProvider,
      Provider<TokenSource> executorProvider, Provider<DeviceInfo2> parserProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.serviceProvider = serviceProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.locationProvider = locationProvider;
    this.requestScopeProvider = requestScopeProvider;
    this.trackerProvider = trackerProvider;
    this.executorProvider = executorProvider;
    this.parserProvider = parserProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public GetVastTagUriUseCase get() {
    // Providers are invoked left to right, one call each. If any provider throws, the use case is
    // never constructed.
    return newInstance(serviceProvider.get(), dataStoreProvider.get(), locationProvider.get(), requestScopeProvider.get(), trackerProvider.get(), executorProvider.get(), parserProvider.get(), dispatcherProvider.get());
  }

  public static GetVastTagUriUseCaseFactory create(Provider<MelmetroServiceV2> serviceProvider,
      Provider<MelmetroDataStore> dataStoreProvider, Provider<LocationRepository> locationProvider,
      Provider<VideoRemoteSource> requestScopeProvider, Provider<RemoteConfig> trackerProvider,
      Provider<TokenSource> executorProvider, Provider<DeviceInfo2> parserProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new GetVastTagUriUseCaseFactory(serviceProvider, dataStoreProvider, locationProvider, requestScopeProvider, trackerProvider, executorProvider, parserProvider, dispatcherProvider);
  }

  public static GetVastTagUriUseCase newInstance(MelmetroServiceV2 service,
      MelmetroDataStore dataStore, LocationRepository location, VideoRemoteSource requestScope,
      RemoteConfig tracker, TokenSource executor, DeviceInfo2 parser,
      CoroutineDispatcher dispatcher) {
    return new GetVastTagUriUseCase(service, dataStore, location, requestScope, tracker, executor, parser, dispatcher);
  }
}
