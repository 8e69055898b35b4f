package com.melmetro.storelistscreens.promounits;

import androidx.lifecycle.ViewModel;

import cp.f_2;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import yo.h_2;
import yo.i_2;

@pp.a_2(topLevelClass = PromoUnitsViewModel.class)
public final class PromoUnitsViewModelHiltModule {
  @h_2
  @ap.e_2(f_2.class)
  public abstract static class BindsModule {
    @fq.d_2
    @fq.h_2("com.melmetro.storelistscreens.promounits.PromoUnitsViewModel")
    @yo.a_2
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(PromoUnitsViewModel vm);
  }

  @h_2
  @ap.e_2(cp.b_2.class)
  public static final class KeyModule {
    @fq.e_2
    @i_2
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Must equal the BindsModule map key exactly, or lookup of this view model fails.
      return "com.melmetro.storelistscreens.promounits.PromoUnitsViewModel";
    }
  }
}
