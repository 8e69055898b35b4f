/*
 * Supplies BannersViewModel instances, each built around one BannersRepository taken from a
 * provider. get() resolves the provider on every call and passes the result to newInstance, so
 * each call gives a new view model. create and newInstance are static entry points for callers
 * that hold a provider or the repository itself.
 */
package com.melmetro.storelistscreens.banners;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BannersViewModelFactory implements Factory<BannersViewModel> {
  public final Provider<BannersRepository> bannersRepositoryProvider;

  public BannersViewModelFactory(Provider<BannersRepository> bannersRepositoryProvider) {
    this.bannersRepositoryProvider = bannersRepositoryProvider;
  }

  @Override
  public BannersViewModel get() {
    return newInstance(bannersRepositoryProvider.get());
  }

  public static BannersViewModelFactory create(
      Provider<BannersRepository> bannersRepositoryProvider) {
    return new BannersViewModelFactory(bannersRepositoryProvider);
  }

  public static BannersViewModel newInstance(BannersRepository bannersRepository) {
    return new BannersViewModel(bannersRepository);
  }
}
