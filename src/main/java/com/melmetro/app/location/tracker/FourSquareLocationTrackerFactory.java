/*
 * Creates FourSquareLocationTracker instances from five inputs: the application context, a
 * coroutine scope, the data store, the visit repository and an IO coroutine dispatcher. The
 * constructor and create only store the providers. get pulls one value from each provider in
 * constructor argument order, and newInstance passes them straight to the tracker constructor. The
 * scope metadata marks the binding as a singleton. The qualifier metadata names the
 * application-context and IO-dispatcher qualifiers on the context and dispatcher inputs.
 */
package com.melmetro.app.location.tracker;

import android.content.Context;

import com.melmetro.app.location.foursquare.MelmetroVisitRepository;
import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({
    "dagger.hilt.android.qualifiers.ApplicationContext",
    "com.melmetro.common.coroutines.IoDispatcher"
})
@DaggerGenerated
public final class FourSquareLocationTrackerFactory implements Factory<FourSquareLocationTracker> {
  public final Provider<Context> contextProvider;

  public final Provider<CoroutineScope> scopeProvider;

  public final Provider<MelmetroDataStore> dataStoreProvider;

  public final Provider<MelmetroVisitRepository> repositoryProvider;

  // Holds the provider passed in as backgroundDispatcherProvider; it feeds the tracker's
  // backgroundDispatcher argument.
  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public FourSquareLocationTrackerFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider, Provider<MelmetroDataStore> dataStoreProvider,
      Provider<MelmetroVisitRepository> repositoryProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.repositoryProvider = repositoryProvider;
    this.dispatcherProvider = backgroundDispatcherProvider;
  }

  @Override
  public FourSquareLocationTracker get() {
    // All five providers are queried each time get is called.
    return newInstance(contextProvider.get(), scopeProvider.get(), dataStoreProvider.get(), repositoryProvider.get(), dispatcherProvider.get());
  }

  public static FourSquareLocationTrackerFactory create(
      Provider<Context> contextProvider, Provider<CoroutineScope> scopeProvider,
      Provider<MelmetroDataStore> dataStoreProvider,
      Provider<MelmetroVisitRepository> repositoryProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider) {
    return new FourSquareLocationTrackerFactory(contextProvider, scopeProvider, dataStoreProvider, repositoryProvider, backgroundDispatcherProvider);
  }

  public static FourSquareLocationTracker newInstance(Context context, CoroutineScope scope,
      MelmetroDataStore dataStore, MelmetroVisitRepository repository,
      CoroutineDispatcher backgroundDispatcher) {
    return new FourSquareLocationTracker(context, scope, dataStore, repository, backgroundDispatcher);
  }
}
