package com.melmetro.storedetails.quantityawarding;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import yo.h_2;
import yo.i_2;

@pp.a_2(
    topLevelClass = QuantityAwardingIntroductionViewModel.class
)
public final class QuantityAwardingIntroViewModelModule {

  /**
   * Contributes the view model's class name to the key set that marks which view models this graph
   * can create.
   */
  @h_2
  @ap.e_2(cp.b_2.class)
  public static final class QuantityAwardingIntroViewModelKeyModule {
    @fq.e_2
    @i_2
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Must match the map key on bindViewModel below exactly, or the key would be listed with no
      // binding behind it.
      return "com.melmetro.storedetails.quantityawarding.QuantityAwardingIntroductionViewModel";
    }
  }

  /**
   * Binds the view model into the map under its class name so the default factory can find it by
   * key.
   */
  @h_2
  @ap.e_2(cp.f_2.class)
  public static abstract class QuantityAwardingIntroViewModelBindingModule {
    @fq.d_2
    @fq.h_2("com.melmetro.storedetails.quantityawarding.QuantityAwardingIntroductionViewModel")
    @yo.a_2
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(
        QuantityAwardingIntroductionViewModel quantityAwardingIntroductionViewModel);
  }
}
