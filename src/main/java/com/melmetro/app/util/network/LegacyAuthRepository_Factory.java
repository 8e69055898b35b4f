package com.melmetro.app.util.network;

import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.Factory;
import dagger.internal.e_2;
import dagger.internal.q_2;
import dagger.internal.r_2;

import javax.inject.Provider;

/**
 * Dagger factory: get pulls a fresh MelmetroDataStore from the provider on every call and builds a
 * new repository from it.
 */
@e_2
@q_2
@r_2
public final class LegacyAuthRepository_Factory implements Factory<LegacyAuthRepository> {
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public LegacyAuthRepository_Factory(Provider<MelmetroDataStore> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public LegacyAuthRepository get() {
    return newInstance(dataStoreProvider.get());
  }

  public static LegacyAuthRepository_Factory create(
      Provider<MelmetroDataStore> dataStoreProvider) {
    return new LegacyAuthRepository_Factory(dataStoreProvider);
  }

  /**
   * Lets callers build the repository directly without a provider.
   */
  public static LegacyAuthRepository newInstance(MelmetroDataStore dataStore) {
    return new LegacyAuthRepository(dataStore);
  }
}
