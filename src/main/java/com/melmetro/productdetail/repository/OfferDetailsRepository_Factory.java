/*
 * Builds OfferDetailsRepository objects for Dagger's graph from four providers: an
 * OfferDetailsDao, a SingleImageCaptureCountdownDao, a CoroutineDispatcher and a CoroutineScope.
 * get() pulls one value from each provider, in that order, and hands them to newInstance(), so
 * each call yields a new repository. The empty scope metadata marks the binding as unscoped.
 */
package com.melmetro.productdetail.repository;

import app.cache.OfferDetailsDao;
import app.cache.SingleImageCaptureCountdownDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

/**
 * The qualifier named here must be on the binding the graph supplies for one of the constructor's
 * dependencies. An unqualified binding of the same type does not satisfy it.
 */
@DaggerGenerated
@QualifierMetadata("com.melmetro.common.coroutines.IoDispatcher")
@ScopeMetadata
public final class OfferDetailsRepository_Factory implements Factory<OfferDetailsRepository> {
  public final Provider<OfferDetailsDao> apiProvider;

  public final Provider<SingleImageCaptureCountdownDao> mapperProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public final Provider<CoroutineScope> cacheProvider;

  public OfferDetailsRepository_Factory(Provider<OfferDetailsDao> apiProvider,
      Provider<SingleImageCaptureCountdownDao> mapperProvider,
      Provider<CoroutineDispatcher> dispatcherProvider, Provider<CoroutineScope> cacheProvider) {
    this.apiProvider = apiProvider;
    this.mapperProvider = mapperProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OfferDetailsRepository get() {
    return newInstance(apiProvider.get(), mapperProvider.get(), dispatcherProvider.get(), cacheProvider.get());
  }

  public static OfferDetailsRepository_Factory create(Provider<OfferDetailsDao> apiProvider,
      Provider<SingleImageCaptureCountdownDao> mapperProvider,
      Provider<CoroutineDispatcher> dispatcherProvider, Provider<CoroutineScope> cacheProvider) {
    return new OfferDetailsRepository_Factory(apiProvider, mapperProvider, dispatcherProvider, cacheProvider);
  }

  /**
   * Parameters keep the constructor's order. The two DAO types differ, so swapping them fails to
   * compile.
   */
  public static OfferDetailsRepository newInstance(OfferDetailsDao api,
      SingleImageCaptureCountdownDao mapper, CoroutineDispatcher dispatcher, CoroutineScope cache) {
    return new OfferDetailsRepository(api, mapper, dispatcher, cache);
  }
}
