package com.melmetro.storelistscreens;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

@pp.a_2(
    topLevelClass = StoreListDebugViewModel.class
)
public final class StoreListDebugViewModelModule {

  /**
   * Puts this view model's class name into the key set.
   */
  @yo.h_2
  @ap.e_2(cp.b_2.class)
  public static final class StoreListDebugViewModelKeyModule {
    @fq.e_2
    @yo.i_2
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Has to match the map key on bindViewModel below.
      return "com.melmetro.storelistscreens.StoreListDebugViewModel";
    }
  }

  @yo.h_2
  @ap.e_2(cp.f_2.class)
  public static abstract class StoreListDebugViewModelBindingModule {
    @fq.d_2
    @fq.h_2("com.melmetro.storelistscreens.StoreListDebugViewModel")
    @yo.a_2
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(StoreListDebugViewModel storeListDebugViewModel);
  }
}
