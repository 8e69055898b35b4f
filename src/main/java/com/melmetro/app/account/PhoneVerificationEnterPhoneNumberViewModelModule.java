package com.melmetro.app.account;

import androidx.lifecycle.ViewModel;

import ap.e_2;

import cp.f_2;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import fq.d_2;

import yo.h_2;

@pp.a_2(topLevelClass = PhoneVerificationEnterPhoneNumberViewModel.class)
public final class PhoneVerificationEnterPhoneNumberViewModelModule {
  @h_2
  @e_2(f_2.class)
  public abstract static class BindsModule {
    @d_2
    @fq.h_2("com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel")
    @yo.a_2
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(PhoneVerificationEnterPhoneNumberViewModel vm);
  }

  @h_2
  @e_2(cp.b_2.class)
  public static final class ViewModelKeyModule {
    @fq.e_2
    @yo.i_2
    @HiltViewModelMap.KeySet
    public static String viewModelKey() {
      // Must equal the key string in BindsModule, or the view model cannot be found.
      return "com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel";
    }
  }
}
