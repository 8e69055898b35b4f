/*
 * Registers InviteFriendsViewModel under its fully qualified class name in two places. The first
 * is a ViewModel map in ViewModelComponent; the second is a string key set in
 * ActivityRetainedComponent. The two strings must be identical, so a change to one must be copied
 * to the other.
 */
package com.melmetro.invitefriends;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Module;
import dagger.Provides;

@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = InviteFriendsViewModel.class
)
public final class InviteFriendsViewModelModule {
  /**
   * Binds the concrete view model into the ViewModel map, using the class-name string as the map
   * key.
   */
  @Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ViewModelComponent.class)
  public abstract static class InviteFriendsViewModelBinding {
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.invitefriends.InviteFriendsViewModel")
    @dagger.Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(InviteFriendsViewModel viewmodel);
  }

  /**
   * Adds the same class-name string to the key set; InviteFriendsKeySetFactory reads this method.
   */
  @Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
  public static final class InviteFriendsViewModelKeyModule {
    @dagger.multibindings.IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      return "com.melmetro.invitefriends.InviteFriendsViewModel";
    }
  }
}
