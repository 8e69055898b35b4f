package com.melmetro.storelistscreens.online;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import yo.i_2;

@pp.a_2(topLevelClass = OnlineViewModel.class)
public final class OnlineViewModelHiltModule {
  @yo.h_2
  @ap.e_2(cp.f_2.class)
  public abstract static class BindsModule {
    @fq.d_2
    @fq.h_2("com.melmetro.storelistscreens.online.OnlineViewModel")
    @yo.a_2
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(OnlineViewModel vm);
  }

  @yo.h_2
  @ap.e_2(cp.b_2.class)
  public static final class KeyModule {
    @fq.e_2
    @i_2
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Must match the string in the BindsModule annotation exactly, or the view model will not be
      // found.
      return "com.melmetro.storelistscreens.online.OnlineViewModel";
    }
  }
}
