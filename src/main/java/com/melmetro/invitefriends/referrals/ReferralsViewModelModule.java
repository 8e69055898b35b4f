/*
 * Registers ReferralsInlinePromptViewModel by its fully qualified name. One nested module maps
 * that name to the view model in ViewModelComponent; the other adds the same name to a key set in
 * ActivityRetainedComponent. A lookup by key finds the binding only if the two strings match
 * exactly.
 */
package com.melmetro.invitefriends.referrals;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Module;
import dagger.Provides;

@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = ReferralsInlinePromptViewModel.class
)
public final class ReferralsViewModelModule {
  /**
   * Abstract module because the binding only maps the concrete type to ViewModel and needs no
   * body.
   */
  @Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ViewModelComponent.class)
  public abstract static class ReferralsViewModelBinding {
    /**
     * The map key here must equal the string returned by provideViewModelKey below.
     */
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.invitefriends.referrals.ReferralsInlinePromptViewModel")
    @dagger.Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(ReferralsInlinePromptViewModel viewmodel);
  }

  /**
   * A separate module is needed because this key set is installed in a different component from
   * the map binding.
   */
  @Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
  public static final class ReferralsViewModelKeyModule {
    @dagger.multibindings.IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // ReferralsKeySetFactory reads this value and passes it through its non-null check.
      return "com.melmetro.invitefriends.referrals.ReferralsInlinePromptViewModel";
    }
  }
}
