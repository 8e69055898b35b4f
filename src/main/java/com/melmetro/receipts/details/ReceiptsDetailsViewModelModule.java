package com.melmetro.receipts.details;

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
@pp.a_2(topLevelClass = ReceiptsDetailsViewModel.class)
public final class ReceiptsDetailsViewModelModule {
  @h_2
  @e_2(f_2.class)
  public abstract static class BindsModule {
    /**
     * The string key must match the fully qualified view model class name and the value returned
     * by the key method below.
     */
    @fq.d_2
    @fq.h_2("com.melmetro.receipts.details.ReceiptsDetailsViewModel")
    @yo.a_2
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(ReceiptsDetailsViewModel vm);
  }

  /**
   * Publishes the key naming this view model, so the view model map can be looked up by that name.
   */
  @h_2
  @e_2(b_2.class)
  public static final class ReceiptsDetailsViewModelKeys {
    @fq.e_2
    @i_2
    @HiltViewModelMap.KeySet
    public static String provideReceiptsDetailsViewModelKey() {
      // Must stay in step with the key annotation on bindViewModel; a mismatch means the binding
      // is never found by name.
      return "com.melmetro.receipts.details.ReceiptsDetailsViewModel";
    }
  }
}
