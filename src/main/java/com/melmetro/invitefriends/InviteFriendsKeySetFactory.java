/*
 * Supplies the string key of the invite-friends view model for the view-model key set. get() and
 * the static provideInviteFriendsViewModelKey() both read the key from
 * InviteFriendsViewModelModule and reject a null return. create() always hands back the one shared
 * instance kept in InstanceHolder.
 */
package com.melmetro.invitefriends;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class InviteFriendsKeySetFactory implements Factory<String> {
  @Override
  public String get() {
    // Delegates to the static provider, so the instance and static paths yield the same string.
    return provideInviteFriendsViewModelKey();
  }

  public static InviteFriendsKeySetFactory create() {
    // No new object is made per call; every caller shares InstanceHolder.INSTANCE.
    return InstanceHolder.getInstance();
  }

  public static String provideInviteFriendsViewModelKey() {
    // checkNotNullFromProvides throws if the module's provider returns null, so a null key never
    // enters the set.
    return Preconditions.checkNotNullFromProvides(InviteFriendsViewModelModule.InviteFriendsViewModelKeyModule.provideViewModelKey());
  }

  /**
   * INSTANCE is built when this holder class is first initialized, which happens on the first
   * create() call.
   */
  public static final class InstanceHolder {
    public static final InviteFriendsKeySetFactory INSTANCE = new InviteFriendsKeySetFactory();

    public static InviteFriendsKeySetFactory getInstance() {
      return INSTANCE;
    }
  }
}
