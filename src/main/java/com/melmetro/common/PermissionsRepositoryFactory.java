/*
 * Builds PermissionsRepository objects for dependency injection from three providers: the
 * application context, a MelmetroDataStore and a coroutine dispatcher, which the qualifier
 * metadata marks as the IO dispatcher. get reads one value from each provider and passes them to
 * newInstance, which calls the repository constructor. create is the static way to wire the
 * providers in. No scope is recorded and nothing is cached, so each get call returns a new
 * repository.
 */
package com.melmetro.common;

import android.content.Context;

import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@ScopeMetadata
@QualifierMetadata({
    "dagger.hilt.android.qualifiers.ApplicationContext",
    "com.melmetro.common.coroutines.IoDispatcher"
})
@DaggerGenerated
public final class PermissionsRepositoryFactory implements Factory<PermissionsRepository> {
  public final Provider<Context> contextProvider;

  public final Provider<MelmetroDataStore> dataStoreProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public PermissionsRepositoryFactory(Provider<Context> contextProvider,
      Provider<MelmetroDataStore> dataStoreProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.contextProvider = contextProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public PermissionsRepository get() {
    // All three providers are read on every call, in constructor order: context, then data store,
    // then dispatcher.
    return newInstance(contextProvider.get(), dataStoreProvider.get(), dispatcherProvider.get());
  }

  public static PermissionsRepositoryFactory create(Provider<Context> contextProvider,
      Provider<MelmetroDataStore> dataStoreProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new PermissionsRepositoryFactory(contextProvider, dataStoreProvider, dispatcherProvider);
  }

  public static PermissionsRepository newInstance(Context context, MelmetroDataStore dataStore,
      CoroutineDispatcher dispatcher) {
    return new PermissionsRepository(context, dataStore, dispatcher);
  }
}
