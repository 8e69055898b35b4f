/*
 * Builds JwtPocViewModel instances for Dagger from three providers: a data store, a JWT auth
 * repository and a TestRepository. get() resolves every provider on each call, so each call
 * creates a new view model. Whether the dependencies are shared depends on how the component
 * scopes those providers. create wraps the providers, and newInstance builds directly from ready
 * values.
 */
package com.melmetro.app.jwtpoc;

import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.network.jwt.JwtAuthRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Factory that creates {@link JwtPocViewModel} from its dependency providers.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class JwtPocViewModelFactory implements Factory<JwtPocViewModel> {
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public final Provider<JwtAuthRepository> repositoryProvider;

  public final Provider<TestRepository> testRepositoryProvider;

  public JwtPocViewModelFactory(Provider<MelmetroDataStore> dataStoreProvider, Provider<JwtAuthRepository> repositoryProvider, Provider<TestRepository> testRepositoryProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.repositoryProvider = repositoryProvider;
    this.testRepositoryProvider = testRepositoryProvider;
  }

  @Override
  public JwtPocViewModel get() {
    // The providers are resolved in constructor-argument order, and each call creates a new view
    // model.
    return newInstance(dataStoreProvider.get(), repositoryProvider.get(), testRepositoryProvider.get());
  }

  public static JwtPocViewModelFactory create(Provider<MelmetroDataStore> dataStoreProvider, Provider<JwtAuthRepository> repositoryProvider, Provider<TestRepository> testRepositoryProvider) {
    return new JwtPocViewModelFactory(dataStoreProvider, repositoryProvider, testRepositoryProvider);
  }

  // Takes already resolved dependencies, so callers that hold instances can skip the providers.
  public static JwtPocViewModel newInstance(MelmetroDataStore dataStore, JwtAuthRepository repository, TestRepository testRepository) {
    return new JwtPocViewModel(dataStore, repository, testRepository);
  }
}
