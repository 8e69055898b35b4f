/*
 * Builds GetInstallationIdUseCase instances for injection from a single MelmetroDataStore
 * provider. get pulls the data store and hands it to newInstance, which calls the use case
 * constructor, and create wires a provider into a new factory. No scope or qualifier is recorded,
 * so each get returns a new use case object.
 */
package com.melmetro.common.device;

import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class GetInstallationIdUseCaseFactory implements Factory<GetInstallationIdUseCase> {
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public GetInstallationIdUseCaseFactory(Provider<MelmetroDataStore> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public GetInstallationIdUseCase get() {
    // The data store is fetched per call, so any scoping of MelmetroDataStore is decided by its
    // own binding, not here.
    return newInstance(dataStoreProvider.get());
  }

  public static GetInstallationIdUseCaseFactory create(
      Provider<MelmetroDataStore> dataStoreProvider) {
    return new GetInstallationIdUseCaseFactory(dataStoreProvider);
  }

  /**
   * This method can also be called directly with a data store already in hand, skipping the
   * provider.
   */
  public static GetInstallationIdUseCase newInstance(MelmetroDataStore dataStore) {
    return new GetInstallationIdUseCase(dataStore);
  }
}
