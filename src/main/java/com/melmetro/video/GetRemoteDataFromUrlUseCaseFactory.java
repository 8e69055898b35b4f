/*
 * Supplies GetRemoteDataFromUrlUseCase objects to Dagger. The constructor stores seven providers,
 * and each get() call asks every provider for a value in constructor-parameter order and hands the
 * values to newInstance, which calls the use case constructor. create does the same as the
 * constructor. newInstance can be used on its own when all seven dependencies are already at hand.
 * The fields are public and final, so they are fixed once the factory is built.
 */
package com.melmetro.video;

import config.RemoteConfig;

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
 * The IoDispatcher qualifier recorded here ties one dependency to a qualified binding. The empty
 * ScopeMetadata marks the use case as unscoped, and get() builds a new one on each call.
 */
@ScopeMetadata
@QualifierMetadata("com.melmetro.common.coroutines.IoDispatcher")
@DaggerGenerated
public final class GetRemoteDataFromUrlUseCaseFactory implements Factory<GetRemoteDataFromUrlUseCase> {
  public final Provider<MelmetroServiceV2> serviceProvider;

  public final Provider<MelmetroDataStore> dataStoreProvider;

  public final Provider<VideoRemoteSource> requestScopeProvider;

  public final Provider<RemoteConfig> trackerProvider;

  public final Provider<TokenSource> executorProvider;

  public final Provider<DeviceInfo2> parserProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public GetRemoteDataFromUrlUseCaseFactory(Provider<MelmetroServiceV2> serviceProvider,
      Provider<MelmetroDataStore> dataStoreProvider,
      Provider<VideoRemoteSource> requestScopeProvider, Provider<RemoteConfig> trackerProvider,
      Provider<TokenSource> executorProvider, Provider<DeviceInfo2> parserProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.serviceProvider = serviceProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.requestScopeProvider = requestScopeProvider;
    this.trackerProvider = trackerProvider;
    this.executorProvider = executorProvider;
    this.parserProvider = parserProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public GetRemoteDataFromUrlUseCase get() {
    // Each of the seven providers is called exactly once per get(). Whether two calls share an
    // instance depends on how that Provider is bound, not on this class.
    return newInstance(serviceProvider.get(), dataStoreProvider.get(), requestScopeProvider.get(), trackerProvider.get(), executorProvider.get(), parserProvider.get(), dispatcherProvider.get());
  }

  public static GetRemoteDataFromUrlUseCaseFactory create(
      Provider<MelmetroServiceV2> serviceProvider, Provider<MelmetroDataStore> dataStoreProvider,
      Provider<VideoRemoteSource> requestScopeProvider, Provider<RemoteConfig> trackerProvider,
      Provider<TokenSource> executorProvider, Provider<DeviceInfo2> parserProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new GetRemoteDataFromUrlUseCaseFactory(serviceProvider, dataStoreProvider, requestScopeProvider, trackerProvider, executorProvider, parserProvider, dispatcherProvider);
  }

  public static GetRemoteDataFromUrlUseCase newInstance(MelmetroServiceV2 service,
      MelmetroDataStore dataStore, VideoRemoteSource requestScope, RemoteConfig tracker,
      TokenSource executor, DeviceInfo2 parser, CoroutineDispatcher dispatcher) {
    return new GetRemoteDataFromUrlUseCase(service, dataStore, requestScope, tracker, executor, parser, dispatcher);
  }
}
