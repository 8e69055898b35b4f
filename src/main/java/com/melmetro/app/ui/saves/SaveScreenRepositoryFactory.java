/*
 * Dagger factory that builds a new SaveScreenRepository on each get call, taking a
 * BrandedLookbookDao from its provider at that moment. create wraps a provider, and newInstance
 * builds a repository directly from a DAO.
 */
package com.melmetro.app.ui.saves;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.cache.BrandedLookbookDao;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class SaveScreenRepositoryFactory implements Factory<SaveScreenRepository> {
  public final Provider<BrandedLookbookDao> daoProvider;

  public SaveScreenRepositoryFactory(Provider<BrandedLookbookDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public SaveScreenRepository get() {
    return newInstance(daoProvider.get());
  }

  public static SaveScreenRepositoryFactory create(Provider<BrandedLookbookDao> daoProvider) {
    return new SaveScreenRepositoryFactory(daoProvider);
  }

  public static SaveScreenRepository newInstance(BrandedLookbookDao dao) {
    return new SaveScreenRepository(dao);
  }
}
