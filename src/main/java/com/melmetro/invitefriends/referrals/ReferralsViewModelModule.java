package com.melmetro.invitefriends.referrals;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import yo.h_2;
import yo.i_2;

@pp.a_2(
    topLevelClass = ReferralsInlinePromptViewModel.class
)
public final class ReferralsViewModelModule {
  /**
   * Registers the referrals view model in the Hilt view model map.
   */
  @h_2
  @ap.e_2(cp.f_2.class)
  public abstract static class ReferralsViewModelBinding {
    @fq.d_2
    @fq.h_2("com.melmetro.invitefriends.referrals.ReferralsInlinePromptViewModel")
    @yo.a_2
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(ReferralsInlinePromptViewModel viewmodel);
  }

  @h_2
  @ap.e_2(cp.b_2.class)
  public static final class ReferralsViewModelKeyModule {
    /**
     * Key must match the map key string on bindViewModel, or the view model lookup fails.
     */
    @fq.e_2
    @i_2
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      return "com.melmetro.invitefriends.referrals.ReferralsInlinePromptViewModel";
    }
  }
}
