package com.melmetro.invitefriends;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import yo.h_2;
import yo.i_2;

@pp.a_2(
    topLevelClass = InviteFriendsViewModel.class
)
public final class InviteFriendsViewModelModule {
  /**
   * Binds the view model into the Hilt view model map under its class name key.
   */
  @h_2
  @ap.e_2(cp.f_2.class)
  public abstract static class InviteFriendsViewModelBinding {
    @fq.d_2
    @fq.h_2("com.melmetro.invitefriends.InviteFriendsViewModel")
    @yo.a_2
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(InviteFriendsViewModel viewmodel);
  }

  @h_2
  @ap.e_2(cp.b_2.class)
  public static final class InviteFriendsViewModelKeyModule {
    /**
     * This key string must equal the map key on bindViewModel; if they differ, the view model
     * cannot be looked up.
     */
    @fq.e_2
    @i_2
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      return "com.melmetro.invitefriends.InviteFriendsViewModel";
    }
  }
}
