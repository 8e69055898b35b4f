/*
 * Supplies JwtAuthRepository instances to Dagger's graph from a data store provider and a
 * JwtAuthService provider. Each get() asks both providers for a value, data store first, and
 * builds a fresh repository through newInstance(). The Singleton scope metadata does not change
 * that, so reuse of one instance depends on the holder of this factory.
 */
package com.melmetro.network.jwt;

import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class JwtAuthRepository_Factory implements Factory<JwtAuthRepository> {
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public final Provider<JwtAuthService> jwtAuthServiceProvider;

  public JwtAuthRepository_Factory(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<JwtAuthService> jwtAuthServiceProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.jwtAuthServiceProvider = jwtAuthServiceProvider;
  }

  @Override
  public JwtAuthRepository get() {
    return newInstance(dataStoreProvider.get(), jwtAuthServiceProvider.get());
  }

  public static JwtAuthRepository_Factory create(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<JwtAuthService> jwtAuthServiceProvider) {
    return new JwtAuthRepository_Factory(dataStoreProvider, jwtAuthServiceProvider);
  }

  /**
   * Static, so code that already holds both values can build the repository without providers.
   */
  public static JwtAuthRepository newInstance(MelmetroDataStore dataStore,
      JwtAuthService jwtAuthService) {
    return new JwtAuthRepository(dataStore, jwtAuthService);
  }
}
