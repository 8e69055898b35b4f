/*
 * Builds DiscoverRepository instances for dependency injection from five providers. get() asks
 * each provider for a value in the order the fields are declared and passes the values to
 * newInstance, which calls the repository constructor in that same order. create() only wraps the
 * providers. No instance is kept, so each get() call yields a new repository.
 */
package com.melmetro.discover;

import com.melmetro.common.location.LocationRepository;
import com.melmetro.network.api.MelmetroServiceV2;

import config.RemoteConfig;

import app.cache.DiscoverListingDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DiscoverRepositoryFactory implements Factory<DiscoverRepository> {
  public final Provider<MelmetroServiceV2> melmetroServiceProvider;

  public final Provider<LocationRepository> locationRepositoryProvider;

  public final Provider<RemoteConfig> serviceHelperProvider;

  public final Provider<LegacyDiscoverListInterop> discoverFilterProvider;

  public final Provider<DiscoverListingDao> dispatcherProvider;

  public DiscoverRepositoryFactory(
      Provider<MelmetroServiceV2> melmetroServiceProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<RemoteConfig> serviceHelperProvider,
      Provider<LegacyDiscoverListInterop> discoverFilterProvider,
      Provider<DiscoverListingDao> dispatcherProvider) {
    this.melmetroServiceProvider = melmetroServiceProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.serviceHelperProvider = serviceHelperProvider;
    this.discoverFilterProvider = discoverFilterProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public DiscoverRepository get() {
    // Providers are resolved here, at call time, not in the constructor, so each dependency is
    // looked up only when a repository is actually requested.
    return newInstance(melmetroServiceProvider.get(), locationRepositoryProvider.get(), serviceHelperProvider.get(), discoverFilterProvider.get(), dispatcherProvider.get());
  }

  public static DiscoverRepositoryFactory create(
      Provider<MelmetroServiceV2> melmetroServiceProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<RemoteConfig> serviceHelperProvider,
      Provider<LegacyDiscoverListInterop> discoverFilterProvider,
      Provider<DiscoverListingDao> dispatcherProvider) {
    return new DiscoverRepositoryFactory(melmetroServiceProvider, locationRepositoryProvider, serviceHelperProvider, discoverFilterProvider, dispatcherProvider);
  }

  /**
   * Argument order matters: the constructor takes the service, the location repository,
   * RemoteConfig, LegacyDiscoverListInterop and DiscoverListingDao in that order, and get() must
   * pass them the same way.
   */
  public static DiscoverRepository newInstance(MelmetroServiceV2 melmetroService,
      LocationRepository locationRepository, RemoteConfig serviceHelper,
      LegacyDiscoverListInterop discoverFilter, DiscoverListingDao dispatcher) {
    return new DiscoverRepository(melmetroService, locationRepository, serviceHelper, discoverFilter, dispatcher);
  }
}
