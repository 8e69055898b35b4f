/*
 * Builds LegacyStoreListInterop from the network service and five DAOs, each held as a Provider.
 * The factory that create returns only stores the providers. Each get resolves all six and passes
 * them to newInstance in constructor order, so get itself builds a new object on every call, and
 * any reuse depends on how callers hold the factory. newInstance can also be called directly with
 * concrete dependencies.
 */
package com.melmetro.storelistscreens;

import com.melmetro.network.api.MelmetroServiceV2;

import app.cache.EarnBonusKicksBannerDao;
import app.cache.LocationCategoryDao;
import app.cache.PhysicalStoreListingDao;
import app.cache.PromoUnitDao;
import app.cache.VirtualStoreListingDao;

import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class LegacyStoreListInteropFactory implements Factory<LegacyStoreListInterop> {
  public final Provider<MelmetroServiceV2> melmetroServiceProvider;

  /**
   * Supplies the PhysicalStoreListingDao.
   */
  public final Provider<PhysicalStoreListingDao> storeListProvider;

  /**
   * Supplies the VirtualStoreListingDao.
   */
  public final Provider<VirtualStoreListingDao> legacyProvider;

  /**
   * Supplies the PromoUnitDao.
   */
  public final Provider<PromoUnitDao> legacyDataProvider;

  /**
   * Supplies the EarnBonusKicksBannerDao.
   */
  public final Provider<EarnBonusKicksBannerDao> legacyConfigProvider;

  /**
   * Supplies the LocationCategoryDao.
   */
  public final Provider<LocationCategoryDao> legacyAnalyticsProvider;

  public LegacyStoreListInteropFactory(Provider<MelmetroServiceV2> melmetroServiceProvider,
      Provider<PhysicalStoreListingDao> storeListProvider,
      Provider<VirtualStoreListingDao> legacyProvider,
      Provider<PromoUnitDao> legacyDataProvider,
      Provider<EarnBonusKicksBannerDao> legacyConfigProvider,
      Provider<LocationCategoryDao> legacyAnalyticsProvider) {
    this.melmetroServiceProvider = melmetroServiceProvider;
    this.storeListProvider = storeListProvider;
    this.legacyProvider = legacyProvider;
    this.legacyDataProvider = legacyDataProvider;
    this.legacyConfigProvider = legacyConfigProvider;
    this.legacyAnalyticsProvider = legacyAnalyticsProvider;
  }

  @Override
  public LegacyStoreListInterop get() {
    // Arguments follow newInstance's order: service, physical, virtual, promo, banner, location
    // category. Each DAO has a distinct type, so a misordered argument fails to compile rather
    // than wiring the wrong DAO.
    return newInstance(melmetroServiceProvider.get(), storeListProvider.get(), legacyProvider.get(), legacyDataProvider.get(), legacyConfigProvider.get(), legacyAnalyticsProvider.get());
  }

  public static LegacyStoreListInteropFactory create(
      Provider<MelmetroServiceV2> melmetroServiceProvider,
      Provider<PhysicalStoreListingDao> storeListProvider,
      Provider<VirtualStoreListingDao> legacyProvider,
      Provider<PromoUnitDao> legacyDataProvider,
      Provider<EarnBonusKicksBannerDao> legacyConfigProvider,
      Provider<LocationCategoryDao> legacyAnalyticsProvider) {
    return new LegacyStoreListInteropFactory(melmetroServiceProvider, storeListProvider, legacyProvider, legacyDataProvider, legacyConfigProvider, legacyAnalyticsProvider);
  }

  public static LegacyStoreListInterop newInstance(MelmetroServiceV2 melmetroServiceV2,
      PhysicalStoreListingDao physicalStoreListingDao,
      VirtualStoreListingDao virtualStoreListingDao, PromoUnitDao promoUnitDao,
      EarnBonusKicksBannerDao earnBonusKicksBannerDao,
      LocationCategoryDao locationCategoryDao) {
    // The banner DAO comes before the location-category DAO here, which is the reverse of the
    // order in StoreListRepository.newInstance.
    return new LegacyStoreListInterop(melmetroServiceV2, physicalStoreListingDao, virtualStoreListingDao, promoUnitDao, earnBonusKicksBannerDao, locationCategoryDao);
  }
}
