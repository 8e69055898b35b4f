/*
 * Dagger factory that builds a new SaveScreenViewModel on each get call, taking the repository
 * from its provider at that moment. With an unscoped repository factory, each view model therefore
 * gets a repository of its own. create wraps a provider, and newInstance builds directly.
 */
package com.melmetro.app.ui.saves;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class SaveScreenViewModelFactory implements Factory<SaveScreenViewModel> {
  public final Provider<SaveScreenRepository> repositoryProvider;

  public SaveScreenViewModelFactory(Provider<SaveScreenRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SaveScreenViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static SaveScreenViewModelFactory create(
      Provider<SaveScreenRepository> repositoryProvider) {
    return new SaveScreenViewModelFactory(repositoryProvider);
  }

  public static SaveScreenViewModel newInstance(SaveScreenRepository repository) {
    return new SaveScreenViewModel(repository);
  }
}
