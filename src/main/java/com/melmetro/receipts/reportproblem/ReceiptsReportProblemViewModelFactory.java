/*
 * Builds report-problem view models on demand. get pulls a scan API from the single injected
 * provider and passes it to newInstance, which calls the constructor. create and the constructor
 * only store the provider, so the scan API is not resolved until get runs.
 */
package com.melmetro.receipts.reportproblem;

import com.melmetro.receipts.ReceiptScanApi;

import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.DaggerGenerated;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class ReceiptsReportProblemViewModelFactory implements Factory<ReceiptsReportProblemViewModel> {
  public final Provider<ReceiptScanApi> repositoryProvider;

  public ReceiptsReportProblemViewModelFactory(Provider<ReceiptScanApi> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * The provider is asked again on every call, so sharing of the scan API depends on its scope.
   */
  @Override
  public ReceiptsReportProblemViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static ReceiptsReportProblemViewModelFactory create(
      Provider<ReceiptScanApi> repositoryProvider) {
    return new ReceiptsReportProblemViewModelFactory(repositoryProvider);
  }

  public static ReceiptsReportProblemViewModel newInstance(ReceiptScanApi repository) {
    return new ReceiptsReportProblemViewModel(repository);
  }
}
