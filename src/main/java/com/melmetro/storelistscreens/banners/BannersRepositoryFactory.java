/*
 * Builds BannersRepository instances by pulling a PermissionsRepository, a MelmetroDataStore and a
 * CoroutineDispatcher from providers held as fields. The constructor and create only store those
 * providers. get() resolves all three at call time and hands them to newInstance, which is the
 * single place the repository constructor is called. Nothing is cached, so each get() yields a
 * separate repository.
 */
package com.melmetro.storelistscreens.banners;

import com.melmetro.common.PermissionsRepository;
import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * The qualifier metadata records that a dependency is bound under the IoDispatcher qualifier, so
 * the dispatcher provider has to come from that qualified binding rather than from any unqualified
 * CoroutineDispatcher.
 */
@ScopeMetadata
@QualifierMetadata("com.melmetro.common.coroutines.IoDispatcher")
@DaggerGenerated
public final class BannersRepositoryFactory implements Factory<BannersRepository> {
  public final Provider<PermissionsRepository> permissionsRepositoryProvider;

  public final Provider<MelmetroDataStore> dataStoreProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public BannersRepositoryFactory(Provider<PermissionsRepository> permissionsRepositoryProvider,
      Provider<MelmetroDataStore> dataStoreProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.permissionsRepositoryProvider = permissionsRepositoryProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public BannersRepository get() {
    // The argument order must match newInstance and the repository constructor: permissions, data
    // store, then dispatcher.
    return newInstance(permissionsRepositoryProvider.get(), dataStoreProvider.get(), dispatcherProvider.get());
  }

  public static BannersRepositoryFactory create(
      Provider<PermissionsRepository> permissionsRepositoryProvider,
      Provider<MelmetroDataStore> dataStoreProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new BannersRepositoryFactory(permissionsRepositoryProvider, dataStoreProvider, dispatcherProvider);
  }

  public static BannersRepository newInstance(PermissionsRepository permissionsRepository,
      MelmetroDataStore dataStore, CoroutineDispatcher dispatcher) {
    return new BannersRepository(permissionsRepository, dataStore, dispatcher);
  }
}
