/*
 * Builds QuantityAwardingIntroductionViewModel from a MelmetroDataStore held behind a Provider.
 * create wraps the provider. Each get pulls a store from it at that moment and calls newInstance,
 * which calls the constructor directly.
 */
package com.melmetro.storedetails.quantityawarding;

import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class QuantityAwardingIntroViewModelFactory implements Factory<QuantityAwardingIntroductionViewModel> {
  public final Provider<MelmetroDataStore> melmetroDataStoreProvider;

  public QuantityAwardingIntroViewModelFactory(Provider<MelmetroDataStore> melmetroDataStoreProvider) {
    this.melmetroDataStoreProvider = melmetroDataStoreProvider;
  }

  @Override
  public QuantityAwardingIntroductionViewModel get() {
    // The store is fetched on every call, so whether view models share one store depends on the
    // provider's scope.
    return newInstance(melmetroDataStoreProvider.get());
  }

  public static QuantityAwardingIntroViewModelFactory create(
      Provider<MelmetroDataStore> melmetroDataStoreProvider) {
    return new QuantityAwardingIntroViewModelFactory(melmetroDataStoreProvider);
  }

  public static QuantityAwardingIntroductionViewModel newInstance(
      MelmetroDataStore melmetroDataStore) {
    return new QuantityAwardingIntroductionViewModel(melmetroDataStore);
  }
}
