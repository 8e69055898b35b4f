/*
 * Creates BrandedLookbookViewModel instances from three providers: the repository, a coroutine
 * dispatcher and a string resource provider. get() resolves all three on each call and forwards
 * them to the static newInstance, which invokes the view model constructor. The qualifier metadata
 * marks the dispatcher as the binding qualified with IoDispatcher, so the view model receives that
 * dispatcher rather than an unqualified one.
 */
package com.melmetro.app.lookbooks.brandedLookbookV2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

import app.util.ResourceProvider;

@ScopeMetadata
@QualifierMetadata("com.melmetro.common.coroutines.IoDispatcher")
@DaggerGenerated
public final class BrandedLookbookViewModelFactory implements Factory<BrandedLookbookViewModel> {
  public final Provider<BrandedLookbookRepository> repositoryProvider;

  /**
   * Filled from the IoDispatcher-qualified binding named in the class annotation; an unqualified
   * dispatcher binding would not satisfy it.
   */
  public final Provider<CoroutineDispatcher> backgroundDispatcherProvider;

  public final Provider<ResourceProvider> stringResourcesProvider;

  public BrandedLookbookViewModelFactory(Provider<BrandedLookbookRepository> repositoryProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider,
      Provider<ResourceProvider> stringResourcesProvider) {
    this.repositoryProvider = repositoryProvider;
    this.backgroundDispatcherProvider = backgroundDispatcherProvider;
    this.stringResourcesProvider = stringResourcesProvider;
  }

  @Override
  public BrandedLookbookViewModel get() {
    // Each call builds a new view model, so one instance per owner is kept only by the view model
    // store that calls this factory.
    return newInstance(repositoryProvider.get(), backgroundDispatcherProvider.get(), stringResourcesProvider.get());
  }

  public static BrandedLookbookViewModelFactory create(
      Provider<BrandedLookbookRepository> repositoryProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider,
      Provider<ResourceProvider> stringResourcesProvider) {
    return new BrandedLookbookViewModelFactory(repositoryProvider, backgroundDispatcherProvider, stringResourcesProvider);
  }

  public static BrandedLookbookViewModel newInstance(BrandedLookbookRepository repository,
      CoroutineDispatcher backgroundDispatcher, ResourceProvider stringResources) {
    return new BrandedLookbookViewModel(repository, backgroundDispatcher, stringResources);
  }
}
