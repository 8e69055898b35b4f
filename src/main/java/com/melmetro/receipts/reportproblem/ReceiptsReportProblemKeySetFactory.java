/*
 * Supplies the report-problem view model's fully qualified class name as one member of the Hilt
 * view-model key set. It delegates to the key provider in the matching module, so both return an
 * identical string.
 */
package com.melmetro.receipts.reportproblem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.DaggerGenerated;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@ScopeMetadata
public final class ReceiptsReportProblemKeySetFactory implements Factory<String> {
  @Override
  public String get() {
    return provideKey();
  }

  public static ReceiptsReportProblemKeySetFactory create() {
    return InstanceHolder.instance();
  }

  /**
   * Adds a null check around the module's provider, so a null key fails at the point of provision
   * instead of entering the set.
   */
  public static String provideKey() {
    return Preconditions.checkNotNullFromProvides(ReceiptsReportProblemViewModelModule.ReceiptsReportProblemViewModelKeys.provideReceiptsReportProblemViewModelKey());
  }

  /**
   * Keeps one shared, stateless factory instance, which create hands back on every call.
   */
  public static final class InstanceHolder {
    public static final ReceiptsReportProblemKeySetFactory INSTANCE = new ReceiptsReportProblemKeySetFactory();

    public static ReceiptsReportProblemKeySetFactory instance() {
      return INSTANCE;
    }
  }
}
