/*
 * Dagger factory that builds a LegacyAuthRepository around a MelmetroDataStore. create wraps a
 * data store provider in a new factory. newInstance is the static construction route that takes a
 * ready data store. get and direct callers both build the repository through newInstance.
 */
package com.melmetro.app.util.network;

import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.Factory;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Dagger factory: get pulls a fresh MelmetroDataStore from the provider on every call and builds a
 * new repository from it.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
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
   * Every repository built by this factory goes through this method, so a change to the
   * repository's constructor only has to be matched here.
   */
  public static LegacyAuthRepository newInstance(MelmetroDataStore dataStore) {
    return new LegacyAuthRepository(dataStore);
  }
}
