package com.melmetro.storelistscreens.search;

import androidx.lifecycle.ViewModel;

import ap.e_2;

import cp.f_2;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import yo.h_2;
import yo.i_2;

@pp.a_2(topLevelClass = StoreListSearchViewModel.class)
public final class StoreListSearchViewModelHiltModule {
  @h_2
  @e_2(f_2.class)
  public abstract static class BindsModule {
    @fq.d_2
    @fq.h_2("com.melmetro.storelistscreens.search.StoreListSearchViewModel")
    @yo.a_2
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(StoreListSearchViewModel vm);
  }

  @h_2
  @e_2(cp.b_2.class)
  public static final class KeyModule {
    @fq.e_2
    @i_2
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Must stay identical to the BindsModule key string, or this view model will not be found.
      return "com.melmetro.storelistscreens.search.StoreListSearchViewModel";
    }
  }
}
