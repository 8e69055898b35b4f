/*
 * Builds StoreListRepository from the network service, the location repository, a
 * LegacyStoreListInterop and five DAOs plus RemoteConfig, all held as Providers. The repository
 * takes the DAOs directly as well as the interop, which LegacyStoreListInteropFactory builds from
 * the same DAO types. create only stores the providers. Each get resolves all nine and passes them
 * to newInstance in constructor order, so get builds a new repository per call, and
 * NearbyViewModelFactory triggers one through its repository provider.
 */
package com.melmetro.storelistscreens;

import com.melmetro.common.location.LocationRepository;
import com.melmetro.network.api.MelmetroServiceV2;

import app.cache.EarnBonusKicksBannerDao;
import app.cache.LocationCategoryDao;
import app.cache.PhysicalStoreListingDao;
import app.cache.PromoUnitDao;
import app.cache.VirtualStoreListingDao;

import config.RemoteConfig;

import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class StoreListRepositoryFactory implements Factory<StoreListRepository> {
  public final Provider<MelmetroServiceV2> melmetroServiceProvider;

  public final Provider<LocationRepository> locationRepositoryProvider;

  /**
   * Resolving this provider may build a new LegacyStoreListInterop, which itself resolves the
   * service and five DAOs again.
   */
  public final Provider<LegacyStoreListInterop> legacyInteropProvider;

  /**
   * Supplies the PhysicalStoreListingDao.
   */
  public final Provider<PhysicalStoreListingDao> storeListProvider;

  /**
   * Supplies the VirtualStoreListingDao.
   */
  public final Provider<VirtualStoreListingDao> storeListDataProvider;

  /**
   * Supplies the PromoUnitDao.
   */
  public final Provider<PromoUnitDao> storeListConfigProvider;

  /**
   * Supplies the LocationCategoryDao.
   */
  public final Provider<LocationCategoryDao> storeListAnalyticsProvider;

  /**
   * Supplies the EarnBonusKicksBannerDao.
   */
  public final Provider<EarnBonusKicksBannerDao> storeListCacheProvider;

  /**
   * Supplies the RemoteConfig, despite its name.
   */
  public final Provider<RemoteConfig> nearbyViewModelProvider;

  public StoreListRepositoryFactory(Provider<MelmetroServiceV2> melmetroServiceProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<LegacyStoreListInterop> legacyInteropProvider,
      Provider<PhysicalStoreListingDao> storeListProvider,
      Provider<VirtualStoreListingDao> storeListDataProvider,
      Provider<PromoUnitDao> storeListConfigProvider,
      Provider<LocationCategoryDao> storeListAnalyticsProvider,
      Provider<EarnBonusKicksBannerDao> storeListCacheProvider,
      Provider<RemoteConfig> nearbyViewModelProvider) {
    this.melmetroServiceProvider = melmetroServiceProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.legacyInteropProvider = legacyInteropProvider;
    this.storeListProvider = storeListProvider;
    this.storeListDataProvider = storeListDataProvider;
    this.storeListConfigProvider = storeListConfigProvider;
    this.storeListAnalyticsProvider = storeListAnalyticsProvider;
    this.storeListCacheProvider = storeListCacheProvider;
    this.nearbyViewModelProvider = nearbyViewModelProvider;
  }

  @Override
  public StoreListRepository get() {
    // Arguments follow newInstance's parameter order. All nine types are distinct, so a misplaced
    // argument fails to compile instead of wiring the wrong dependency.
    return newInstance(melmetroServiceProvider.get(), locationRepositoryProvider.get(), legacyInteropProvider.get(), storeListProvider.get(), storeListDataProvider.get(), storeListConfigProvider.get(), storeListAnalyticsProvider.get(), storeListCacheProvider.get(), nearbyViewModelProvider.get());
  }

  public static StoreListRepositoryFactory create(
      Provider<MelmetroServiceV2> melmetroServiceProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<LegacyStoreListInterop> legacyInteropProvider,
      Provider<PhysicalStoreListingDao> storeListProvider,
      Provider<VirtualStoreListingDao> storeListDataProvider,
      Provider<PromoUnitDao> storeListConfigProvider,
      Provider<LocationCategoryDao> storeListAnalyticsProvider,
      Provider<EarnBonusKicksBannerDao> storeListCacheProvider,
      Provider<RemoteConfig> nearbyViewModelProvider) {
    return new StoreListRepositoryFactory(melmetroServiceProvider, locationRepositoryProvider, legacyInteropProvider, storeListProvider, storeListDataProvider, storeListConfigProvider, storeListAnalyticsProvider, storeListCacheProvider, nearbyViewModelProvider);
  }

  public static StoreListRepository newInstance(MelmetroServiceV2 melmetroService,
      LocationRepository locationRepository, LegacyStoreListInterop legacyStoreListInterop,
      PhysicalStoreListingDao physicalStoreListingDao,
      VirtualStoreListingDao virtualStoreListingDao, PromoUnitDao promoUnitDao,
      LocationCategoryDao locationCategoryDao,
      EarnBonusKicksBannerDao earnBonusKicksBannerDao, RemoteConfig remoteConfig) {
    // The location-category DAO comes before the banner DAO here, which is the reverse of
    // LegacyStoreListInterop's constructor order.
    return new StoreListRepository(melmetroService, locationRepository, legacyStoreListInterop, physicalStoreListingDao, virtualStoreListingDao, promoUnitDao, locationCategoryDao, earnBonusKicksBannerDao, remoteConfig);
  }
}
