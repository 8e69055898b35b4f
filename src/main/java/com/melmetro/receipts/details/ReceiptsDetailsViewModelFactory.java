/*
 * Builds receipt details view models on demand. get pulls a scan API and a resource provider from
 * the two injected providers and passes them to newInstance, which calls the view model's
 * constructor. create and the constructor only store the providers, so nothing is resolved until
 * get runs.
 */
package com.melmetro.receipts.details;

import app.util.ResourceProvider;

import com.melmetro.receipts.ReceiptScanApi;

import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.DaggerGenerated;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class ReceiptsDetailsViewModelFactory implements Factory<ReceiptsDetailsViewModel> {
  public final Provider<ReceiptScanApi> repositoryProvider;

  public final Provider<ResourceProvider> stateProvider;

  public ReceiptsDetailsViewModelFactory(Provider<ReceiptScanApi> repositoryProvider,
      Provider<ResourceProvider> stateProvider) {
    this.repositoryProvider = repositoryProvider;
    this.stateProvider = stateProvider;
  }

  /**
   * Each call asks both providers again, so whether instances are shared between view models
   * depends on how those providers are scoped.
   */
  @Override
  public ReceiptsDetailsViewModel get() {
    return newInstance(repositoryProvider.get(), stateProvider.get());
  }

  public static ReceiptsDetailsViewModelFactory create(
      Provider<ReceiptScanApi> repositoryProvider, Provider<ResourceProvider> stateProvider) {
    return new ReceiptsDetailsViewModelFactory(repositoryProvider, stateProvider);
  }

  public static ReceiptsDetailsViewModel newInstance(ReceiptScanApi repository,
      ResourceProvider state) {
    return new ReceiptsDetailsViewModel(repository, state);
  }
}
