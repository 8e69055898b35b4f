/*
 * Builds DiscoverViewModel instances for dependency injection: get() resolves the repository
 * provider and passes the result to newInstance, which calls the view model constructor.
 */
package com.melmetro.discover;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DiscoverViewModelFactory implements Factory<DiscoverViewModel> {
  public final Provider<DiscoverRepository> discoverRepositoryProvider;

  public DiscoverViewModelFactory(Provider<DiscoverRepository> discoverRepositoryProvider) {
    this.discoverRepositoryProvider = discoverRepositoryProvider;
  }

  @Override
  public DiscoverViewModel get() {
    // Each call resolves the provider again and returns a new view model; whether the repository
    // is shared depends on how that provider is bound.
    return newInstance(discoverRepositoryProvider.get());
  }

  public static DiscoverViewModelFactory create(
      Provider<DiscoverRepository> discoverRepositoryProvider) {
    return new DiscoverViewModelFactory(discoverRepositoryProvider);
  }

  public static DiscoverViewModel newInstance(DiscoverRepository discoverRepository) {
    return new DiscoverViewModel(discoverRepository);
  }
}
