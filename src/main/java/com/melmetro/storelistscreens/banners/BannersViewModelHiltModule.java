package com.melmetro.storelistscreens.banners;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import yo.h_2;
import yo.i_2;

@pp.a_2(topLevelClass = BannersViewModel.class)
public final class BannersViewModelHiltModule {
  @h_2
  @ap.e_2(cp.f_2.class)
  public abstract static class BindsModule {
    @fq.d_2
    @fq.h_2("com.melmetro.storelistscreens.banners.BannersViewModel")
    @yo.a_2
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(BannersViewModel vm);
  }

  @h_2
  @ap.e_2(cp.b_2.class)
  public static final class KeyModule {
    @fq.e_2
    @i_2
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // This must equal the fully qualified name used in the binding above. If the two differ,
      // lookup of this view model fails at runtime.
      return "com.melmetro.storelistscreens.banners.BannersViewModel";
    }
  }
}
