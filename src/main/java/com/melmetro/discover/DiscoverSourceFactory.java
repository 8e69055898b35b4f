/*
 * Builds LegacyDiscoverListInterop instances for dependency injection from providers of the
 * promo-unit and listing DAOs. get() resolves both providers and passes the results to
 * newInstance, which calls the constructor.
 */
package com.melmetro.discover;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.cache.DiscoverListingDao;
import app.cache.DiscoverPromoUnitDao;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DiscoverSourceFactory implements Factory<LegacyDiscoverListInterop> {
  public final Provider<DiscoverPromoUnitDao> dataSourceProvider;

  public final Provider<DiscoverListingDao> settingsProvider;

  public DiscoverSourceFactory(Provider<DiscoverPromoUnitDao> dataSourceProvider,
      Provider<DiscoverListingDao> settingsProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public LegacyDiscoverListInterop get() {
    // The promo-unit DAO goes first and the listing DAO second, matching the constructor, and a
    // new object is built on every call.
    return newInstance(dataSourceProvider.get(), settingsProvider.get());
  }

  /**
   * create() only stores the providers; nothing is resolved until get().
   */
  public static DiscoverSourceFactory create(Provider<DiscoverPromoUnitDao> dataSourceProvider,
      Provider<DiscoverListingDao> settingsProvider) {
    return new DiscoverSourceFactory(dataSourceProvider, settingsProvider);
  }

  public static LegacyDiscoverListInterop newInstance(DiscoverPromoUnitDao dataSource,
      DiscoverListingDao settings) {
    return new LegacyDiscoverListInterop(dataSource, settings);
  }
}
