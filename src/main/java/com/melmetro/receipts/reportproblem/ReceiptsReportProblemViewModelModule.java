package com.melmetro.receipts.reportproblem;

import androidx.lifecycle.ViewModel;

import ap.e_2;

import cp.b_2;
import cp.f_2;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import yo.h_2;
import yo.i_2;

/**
 * The Hilt code-gen module.
 */
@pp.a_2(topLevelClass = ReceiptsReportProblemViewModel.class)
public final class ReceiptsReportProblemViewModelModule {
  @h_2
  @e_2(f_2.class)
  public abstract static class BindsModule {
    /**
     * The string key must equal the fully qualified view model class name and the value from the
     * key method below.
     */
    @fq.d_2
    @fq.h_2("com.melmetro.receipts.reportproblem.ReceiptsReportProblemViewModel")
    @yo.a_2
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(ReceiptsReportProblemViewModel vm);
  }

  /**
   * Publishes the key naming this view model so the view model map can be looked up by that name.
   */
  @h_2
  @e_2(b_2.class)
  public static final class ReceiptsReportProblemViewModelKeys {
    @fq.e_2
    @i_2
    @HiltViewModelMap.KeySet
    public static String provideReceiptsReportProblemViewModelKey() {
      // Must stay in step with the key annotation on bindViewModel; if they differ the binding is
      // never found by name.
      return "com.melmetro.receipts.reportproblem.ReceiptsReportProblemViewModel";
    }
  }
}
