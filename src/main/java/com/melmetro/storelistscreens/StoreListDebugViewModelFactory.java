/*
 * Builds StoreListDebugViewModel from a LocationRepository, a PhysicalStoreListingDao, a
 * CoroutineDispatcher and an OfferSource, each held as a Provider. The qualifier metadata names
 * IoDispatcher, so the dispatcher is the one bound under that qualifier rather than an unqualified
 * one. Each get resolves all four providers and passes them to newInstance in constructor order,
 * producing a new view model per call.
 */
package com.melmetro.storelistscreens;

import com.melmetro.common.location.LocationRepository;

import app.cache.PhysicalStoreListingDao;

import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

import app.offers.OfferSource;

@dagger.internal.DaggerGenerated
@QualifierMetadata(
    "com.melmetro.common.coroutines.IoDispatcher"
)
@ScopeMetadata
public final class StoreListDebugViewModelFactory implements Factory<StoreListDebugViewModel> {
  public final Provider<LocationRepository> locationRepositoryProvider;

  /**
   * Supplies the PhysicalStoreListingDao.
   */
  public final Provider<PhysicalStoreListingDao> debugProvider;

  /**
   * Resolves the CoroutineDispatcher bound with the IoDispatcher qualifier.
   */
  public final Provider<CoroutineDispatcher> ioDispatcherProvider;

  /**
   * Supplies the OfferSource.
   */
  public final Provider<OfferSource> debugConfigProvider;

  public StoreListDebugViewModelFactory(Provider<LocationRepository> locationRepositoryProvider,
      Provider<PhysicalStoreListingDao> debugProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<OfferSource> debugConfigProvider) {
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.debugProvider = debugProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
    this.debugConfigProvider = debugConfigProvider;
  }

  @Override
  public StoreListDebugViewModel get() {
    // The dispatcher is resolved on every get, so each view model receives whatever the qualified
    // binding returns at that time.
    return newInstance(locationRepositoryProvider.get(), debugProvider.get(), ioDispatcherProvider.get(), debugConfigProvider.get());
  }

  public static StoreListDebugViewModelFactory create(
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<PhysicalStoreListingDao> debugProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<OfferSource> debugConfigProvider) {
    return new StoreListDebugViewModelFactory(locationRepositoryProvider, debugProvider, ioDispatcherProvider, debugConfigProvider);
  }

  public static StoreListDebugViewModel newInstance(LocationRepository locationRepository,
      PhysicalStoreListingDao physicalStoreListingDao, CoroutineDispatcher ioDispatcher,
      OfferSource offerSource) {
    return new StoreListDebugViewModel(locationRepository, physicalStoreListingDao, ioDispatcher, offerSource);
  }
}
