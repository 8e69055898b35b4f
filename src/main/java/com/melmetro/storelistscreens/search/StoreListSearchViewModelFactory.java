/*
 * Creates StoreListSearchViewModel instances from a PhysicalStoreListingDao, a
 * VirtualStoreListingDao and a LocationRepository, each held as a provider. The constructor and
 * create only record the providers. get() resolves all three at call time and passes them to
 * newInstance, the one place the view model constructor is invoked. No instance is kept, so every
 * get() produces a separate view model.
 */
package com.melmetro.storelistscreens.search;

import com.melmetro.common.location.LocationRepository;

import app.cache.PhysicalStoreListingDao;
import app.cache.VirtualStoreListingDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class StoreListSearchViewModelFactory implements Factory<StoreListSearchViewModel> {
  public final Provider<PhysicalStoreListingDao> physicalStoreListingDaoProvider;

  public final Provider<VirtualStoreListingDao> virtualStoreListingDaoProvider;

  public final Provider<LocationRepository> locationRepositoryProvider;

  public StoreListSearchViewModelFactory(
      Provider<PhysicalStoreListingDao> physicalStoreListingDaoProvider,
      Provider<VirtualStoreListingDao> virtualStoreListingDaoProvider,
      Provider<LocationRepository> locationRepositoryProvider) {
    this.physicalStoreListingDaoProvider = physicalStoreListingDaoProvider;
    this.virtualStoreListingDaoProvider = virtualStoreListingDaoProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
  }

  @Override
  public StoreListSearchViewModel get() {
    // Arguments follow the view model constructor's order, physical DAO, virtual DAO, then
    // location repository, and each is fetched from its provider on this call.
    return newInstance(physicalStoreListingDaoProvider.get(), virtualStoreListingDaoProvider.get(), locationRepositoryProvider.get());
  }

  public static StoreListSearchViewModelFactory create(
      Provider<PhysicalStoreListingDao> physicalStoreListingDaoProvider,
      Provider<VirtualStoreListingDao> virtualStoreListingDaoProvider,
      Provider<LocationRepository> locationRepositoryProvider) {
    return new StoreListSearchViewModelFactory(physicalStoreListingDaoProvider, virtualStoreListingDaoProvider, locationRepositoryProvider);
  }

  /**
   * Static, so callers that already hold the three dependencies can build the view model without
   * going through any provider.
   */
  public static StoreListSearchViewModel newInstance(
      PhysicalStoreListingDao physicalStoreListingDao,
      VirtualStoreListingDao virtualStoreListingDao, LocationRepository locationRepository) {
    return new StoreListSearchViewModel(physicalStoreListingDao, virtualStoreListingDao, locationRepository);
  }
}
