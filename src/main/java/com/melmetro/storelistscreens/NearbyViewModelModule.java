package com.melmetro.storelistscreens;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

@pp.a_2(
    topLevelClass = NearbyViewModel.class
)
public final class NearbyViewModelModule {

  /**
   * Adds this view model's class name to the key set consulted by the view model factory.
   */
  @yo.h_2
  @ap.e_2(cp.b_2.class)
  public static final class NearbyViewModelKeyModule {
    @fq.e_2
    @yo.i_2
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Must equal the map key on bindViewModel below so the key and binding line up.
      return "com.melmetro.storelistscreens.NearbyViewModel";
    }
  }

  @yo.h_2
  @ap.e_2(cp.f_2.class)
  public static abstract class NearbyViewModelBindingModule {
    @fq.d_2
    @fq.h_2("com.melmetro.storelistscreens.NearbyViewModel")
    @yo.a_2
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(NearbyViewModel nearbyViewModel);
  }
}
