package com.melmetro.app.more;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

/**
 * Groups the map key and the map binding for EnvSelectorViewModel.
 */
@pp.a_2(
    topLevelClass = EnvSelectorViewModel.class
)
public final class EnvSelectorViewModelHiltModule {
  @yo.h_2
  @ap.e_2(cp.b_2.class)
  public static final class ViewModelKeyProvider {
    @fq.e_2
    @yo.i_2
    @HiltViewModelMap.KeySet
    public static String viewModelKey() {
      // Must equal the string in the binding below exactly, or the key set entry and the map entry
      // no longer match.
      return "com.melmetro.app.more.EnvSelectorViewModel";
    }
  }

  @yo.h_2
  @ap.e_2(cp.f_2.class)
  public abstract static class ViewModelBindsModule {
    /**
     * Puts the view model into the Hilt view model map under its class name key.
     */
    @yo.a_2
    @fq.d_2
    @fq.h_2("com.melmetro.app.more.EnvSelectorViewModel")
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(EnvSelectorViewModel vm);
  }
}
