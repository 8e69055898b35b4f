/*
 * Builds UserMenuViewModel for injection from an InviteFriendsRepository taken from the held
 * provider. get calls the provider and then newInstance, so each get yields a new ViewModel.
 * create wraps a provider, and newInstance is the bare constructor call for callers that already
 * have a repository.
 */
package com.melmetro.app.more;

import com.melmetro.invitefriends.InviteFriendsRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class UserMenuViewModelFactory implements Factory<UserMenuViewModel> {
  /**
   * Not read until get runs, so constructing the factory resolves no repository.
   */
  public final Provider<InviteFriendsRepository> inviteFriendsRepositoryProvider;

  public UserMenuViewModelFactory(
      Provider<InviteFriendsRepository> inviteFriendsRepositoryProvider) {
    this.inviteFriendsRepositoryProvider = inviteFriendsRepositoryProvider;
  }

  @Override
  public UserMenuViewModel get() {
    return newInstance(inviteFriendsRepositoryProvider.get());
  }

  public static UserMenuViewModelFactory create(
      Provider<InviteFriendsRepository> inviteFriendsRepositoryProvider) {
    return new UserMenuViewModelFactory(inviteFriendsRepositoryProvider);
  }

  public static UserMenuViewModel newInstance(InviteFriendsRepository inviteFriendsRepository) {
    return new UserMenuViewModel(inviteFriendsRepository);
  }
}
