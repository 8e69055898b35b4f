/*
 * Builds PromoUnitsViewModel instances, each wrapping a StoreListRepository obtained from the
 * stored provider. The provider is resolved only inside get(), which then calls newInstance.
 * create is a static alternative to the constructor, and no view model is cached between calls.
 */
package com.melmetro.storelistscreens.promounits;

import com.melmetro.storelistscreens.StoreListRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PromoUnitsViewModelFactory implements Factory<PromoUnitsViewModel> {
  public final Provider<StoreListRepository> storeListRepositoryProvider;

  public PromoUnitsViewModelFactory(Provider<StoreListRepository> storeListRepositoryProvider) {
    this.storeListRepositoryProvider = storeListRepositoryProvider;
  }

  @Override
  public PromoUnitsViewModel get() {
    // A new view model is returned on each call; any sharing of the repository comes from its
    // binding, not from this factory.
    return newInstance(storeListRepositoryProvider.get());
  }

  public static PromoUnitsViewModelFactory create(
      Provider<StoreListRepository> storeListRepositoryProvider) {
    return new PromoUnitsViewModelFactory(storeListRepositoryProvider);
  }

  public static PromoUnitsViewModel newInstance(StoreListRepository storeListRepository) {
    return new PromoUnitsViewModel(storeListRepository);
  }
}
