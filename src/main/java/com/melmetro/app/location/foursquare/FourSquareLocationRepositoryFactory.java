/*
 * Creates MelmetroVisitRepository instances around a visit DAO. The stored provider is queried on
 * each get, and newInstance wraps the DAO it is given in a new repository.
 */
package com.melmetro.app.location.foursquare;

import app.cache.MelmetroVisitDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class FourSquareLocationRepositoryFactory implements Factory<MelmetroVisitRepository> {
  public final Provider<MelmetroVisitDao> melmetroVisitDaoProvider;

  public FourSquareLocationRepositoryFactory(
      Provider<MelmetroVisitDao> melmetroVisitDaoProvider) {
    this.melmetroVisitDaoProvider = melmetroVisitDaoProvider;
  }

  @Override
  public MelmetroVisitRepository get() {
    // A new repository is built on every call, and nothing is cached here.
    return newInstance(melmetroVisitDaoProvider.get());
  }

  public static FourSquareLocationRepositoryFactory create(
      Provider<MelmetroVisitDao> melmetroVisitDaoProvider) {
    return new FourSquareLocationRepositoryFactory(melmetroVisitDaoProvider);
  }

  public static MelmetroVisitRepository newInstance(MelmetroVisitDao melmetroVisitDao) {
    return new MelmetroVisitRepository(melmetroVisitDao);
  }
}
