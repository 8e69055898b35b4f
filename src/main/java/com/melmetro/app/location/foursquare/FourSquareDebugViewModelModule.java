package com.melmetro.app.location.foursquare;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

/**
 * Two nested modules register the view model: one binds it into the view model map, the other
 * publishes its key.
 */
@pp.a_2(topLevelClass = FourSquareDebugViewModel.class)
public final class FourSquareDebugViewModelModule {
  @yo.h_2
  @ap.e_2(cp.f_2.class)
  public abstract static class FourSquareDebugViewModelBindingModule {
    /**
     * The map key string must match viewModelKey below exactly, or the lookup by key finds no
     * binding.
     */
    @fq.d_2
    @fq.h_2("com.melmetro.app.location.foursquare.FourSquareDebugViewModel")
    @yo.a_2
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(FourSquareDebugViewModel vmodel);
  }

  @yo.h_2
  @ap.e_2(cp.b_2.class)
  public static final class FourSquareDebugViewModelKeyModule {
    @fq.e_2
    @yo.i_2
    @HiltViewModelMap.KeySet
    public static String viewModelKey() {
      // Must stay identical to the key on bindViewModel above.
      return "com.melmetro.app.location.foursquare.FourSquareDebugViewModel";
    }
  }
}
