/*
 * Supplies JwtRetryAuthenticator instances to Dagger's graph by pairing a JwtAuthRepository
 * provider with a MelmetroDataStore provider. get() reads the repository first, then the data
 * store, and passes both to newInstance(). Every call yields a new authenticator whatever the
 * Singleton scope metadata says, so caching is left to the holder of this factory.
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
public final class JwtRetryAuthenticator_Factory implements Factory<JwtRetryAuthenticator> {
  /**
   * The repository comes first in this factory's parameter order, which is the reverse of the
   * data-store-first order in JwtAuthRepository_Factory. create(), the constructor and
   * newInstance() all keep this order.
   */
  public final Provider<JwtAuthRepository> repositoryProvider;

  public final Provider<MelmetroDataStore> dataStoreProvider;

  public JwtRetryAuthenticator_Factory(Provider<JwtAuthRepository> repositoryProvider,
      Provider<MelmetroDataStore> dataStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public JwtRetryAuthenticator get() {
    return newInstance(repositoryProvider.get(), dataStoreProvider.get());
  }

  public static JwtRetryAuthenticator_Factory create(
      Provider<JwtAuthRepository> repositoryProvider,
      Provider<MelmetroDataStore> dataStoreProvider) {
    return new JwtRetryAuthenticator_Factory(repositoryProvider, dataStoreProvider);
  }

  public static JwtRetryAuthenticator newInstance(JwtAuthRepository repository,
      MelmetroDataStore dataStore) {
    return new JwtRetryAuthenticator(repository, dataStore);
  }
}
